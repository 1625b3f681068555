package net.ixrovex.cs6601.p3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 
 * HeadlinePuller's jobs, each run as a child JVM since main calls System.exit
 * 
 */
public class HeadlinePullerTest {
	private static final File ROOT = new File(System.getProperty("user.dir"));
	private static final String PULLER = HeadlinePuller.class.getName();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String output;

	/*
	 * Runs java with the test classpath and the given arguments from dir, with input on its
	 * standard input; keeps what it printed in output and returns its exit code.
	 */
	private int run(File dir, String input, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes());
		process.getOutputStream().close();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int read; (read = in.read(buf)) != -1;) {
			out.write(buf, 0, read);
		}
		output = out.toString();
		return process.waitFor();
	}

	@Test
	public void rejectsBadArgumentsWithTheirExitCodes() throws Exception {
		assertEquals(5, run(ROOT, "", PULLER));
		assertTrue(output.contains("Usage: java -jar cs6601p3.jar [insert|delete] mm/dd/yyyy-mm/dd/yyyy"));
		assertEquals(2, run(ROOT, "", PULLER, "update", "01/03/2012-01/04/2012"));
		assertEquals(3, run(ROOT, "", PULLER, "insert", "January-01/04/2012"));
		assertEquals(1, run(ROOT, "", PULLER, "insert", "01/03/2012-January"));

		Files.copy(new File(ROOT, "AppContext.xml").toPath(), new File(folder.getRoot(), "AppContext.xml").toPath());
		assertEquals(6, run(folder.getRoot(), "", PULLER, "insert", "01/03/2012-01/04/2012"));
		assertTrue(output.contains("Stock symbol CSV file does not exist"));
	}
}
