/*
 * Runs from the command line in one of two modes: purge the headlines table after a typed
 * confirmation, or load headlines for a date range. In load mode it reads companies from a CSV
 * file, walks every day from the start date to the end date inclusive for each company, pulls that
 * day's headlines through the remote service and batch-inserts them through the database service.
 * Both services are injected into a bean taken from a Spring context built from AppContext.xml.
 * Each failure ends the process with its own exit code.
 */
package net.ixrovex.cs6601.p3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.ixrovex.cs6601.p3.domain.Company;
import net.ixrovex.cs6601.p3.domain.Headline;
import net.ixrovex.cs6601.p3.svc.HeadlineService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class HeadlinePuller {
	/**
	 * Resolved against the working directory; each non-blank line must be id,name,stockSymbol.
	 */
	private static final File stockSymbolsCSV = new File("stock_symbols.csv");

	/**
	 * Reads companies from a CSV file with lines of the form id,name,stockSymbol
	 */
	private List<Company> getFortune50(File csvFile) throws FileNotFoundException, IOException {
		List<Company> fortune50 = new ArrayList<Company>();
	    FileInputStream fis = new FileInputStream(csvFile);
	    InputStreamReader reader = new InputStreamReader(fis);
	    BufferedReader buf = new BufferedReader(reader);

	    String csvline = null;
	    while ((csvline=buf.readLine())!=null) {
	        if (csvline.length()==0)
	            continue;
	        
	        // A plain comma split, so a company name that contains a comma gives more than three
	        // fields and is rejected; for example "7,Acme,ACM" becomes Company(7, "Acme", "ACM").
	        String[] fields = csvline.split(",");
	        if (fields.length!=3) {
	        	throw new RuntimeException("Badly formatted csv file name (3 values expected): "+csvline);
	        }
	        // A non-numeric id throws NumberFormatException, which main does not catch.
	        int id = Integer.valueOf(fields[0]);
	        fortune50.add(new Company(id,fields[1],fields[2]));
	    }
	    return fortune50;
	}
	
	/**
	 * There are two HeadlineService beans, so autowiring by type falls back to matching this field
	 * name against bean names; renaming either field can change which implementation is injected
	 * or break injection.
	 */
	@Autowired
	HeadlineService mySQLHeadlineServiceImpl;
	
	@Autowired
	HeadlineService yahooHeadlineServiceImpl;

	/**
	 * Process exit codes for each failure; 0 is used for success.
	 */
	private static final int INVALID_END_DATE = 1;
	private static final int INVALID_MODE = 2;
	private static final int INVALID_START_DATE = 3;
	private static final int IO_EXCEPTION = 4;
	private static final int NO_ARGS = 5;
	private static final int STOCK_SYMBOL_CSV_NOT_FOUND = 6;
	
	private static void printUsage(){
		System.out.println("Usage: java -jar cs6601p3.jar [insert|delete] mm/dd/yyyy-mm/dd/yyyy");
	}
	
	private enum MODE {
		insert, invalid, delete
	};
	
	public static void main(String... args) {
		// Stays invalid when valueOf rejects the argument, which is case-sensitive ("Insert"
		// fails); passing the literal "invalid" also ends with INVALID_MODE.
		MODE mode = MODE.invalid;
		
		if (args.length != 2) {
			printUsage();
			System.exit(NO_ARGS);
		} else {
			try {
				mode = MODE.valueOf(args[0]);
			} catch (Exception ex) {
				System.out.println("Invalid mode: "+args[0]);
			}
		}

		if (mode == MODE.invalid) {
			System.exit(INVALID_MODE);
		}
		
		if (mode == MODE.delete) {
			System.out.println("Mode = delete.  All data will be purged from HEADLINES table.  Continue? [y/n]");
			
			// Reads at most 10 bytes from one read call, and only the first character decides, so
			// "y" or "yes" confirms while "Y" or "n" cancels.
			byte[] buf = new byte[10];
			try {
				int read = System.in.read(buf, 0, buf.length);
				String conf = new String(buf, 0, read, Charset.defaultCharset());
				System.out.println("CONF = '"+conf+"'");

				if (conf.charAt(0) == 'y') {
					System.out.println("Delete mode confirmed.  Continuing...");
					// The Spring context is built only after confirmation, so cancelling never
					// touches the database.
					int deleted = getHeadlinePuller().mySQLHeadlineServiceImpl.deleteHeadlines();
					System.out.println(deleted+" rows deleted");
					System.exit(0);
				} else {
					System.out.println("Delete mode cancelled.");
					System.exit(0);
				}
			} catch (IOException ioe) {
				System.exit(IO_EXCEPTION);
			}
		}
		
		// For example "01/01/2012-01/03/2012" splits into "01/01/2012" and "01/03/2012".
		String[] dateFields = args[1].split("-");
		
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date startDate = null;
				
		try {
			startDate = dateFormat.parse(dateFields[0]);
		} catch (ParseException pe) {
			System.out.println("Invalid start date: "+ dateFields[0]);
			System.exit(INVALID_START_DATE);
		}
		
		Date endDate = null;
		try {
			endDate = dateFormat.parse(dateFields[1]);
		} catch (ParseException pe) {
			System.out.println("Invalid end date: "+ dateFields[1]);
			System.exit(INVALID_END_DATE);
		}
		
		HeadlinePuller headlinePuller = getHeadlinePuller();

		// One Calendar is reused and reset to startDate for each company.
		Calendar calendar = Calendar.getInstance();
		Date today;
		
		try {
			//iterate over Fortune 50 company list
			List<Company> fortune50 = headlinePuller.getFortune50(stockSymbolsCSV);
			for (Company company : fortune50) {
				System.out.println("Getting headlines for Fortune 50 company #"+company.getId()+" ("+company.getName()+")...");

				//iterate over each day from mm/dd/yyyy to mm/dd/yyyy
				calendar.setTime(startDate);
				
				// The end date is inclusive, and both parsed dates fall at midnight, so 01/01 to
				// 01/03 visits three days; an end before the start visits none.
				while ((today = calendar.getTime()).compareTo(endDate) <=0) {
					//pull headlines for a given company and date
					List<Headline> headlines = headlinePuller.pullHeadlines(company.getStockSymbol(),today);
					//store headlines for a given company and date
					int[] updates = headlinePuller.mySQLHeadlineServiceImpl.insertHeadlines(headlines);
					
					// The batch returns one count per headline, so this prints the number of
					// headlines in the batch, not the sum of the counts.
					System.out.println(updates.length+" rows updated");
					
					//increment today by 1 day
					calendar.add(Calendar.DATE, 1);	
				}
			}
		} catch (FileNotFoundException fnfe) {
			System.out.println("Stock symbol CSV file does not exist: " + stockSymbolsCSV);
			System.exit(STOCK_SYMBOL_CSV_NOT_FOUND);
		} catch (IOException ioe) {
			System.out.println("Stock symbol CSV file does not exist: " + stockSymbolsCSV);
			System.exit(IO_EXCEPTION);
		}
	}

	/**
	 * Builds the Spring context from AppContext.xml
	 * @return its HeadlinePuller bean
	 */
	private static HeadlinePuller getHeadlinePuller() {
		// Each call builds a fresh context, so the delete path and the load path each get their
		// own.
		ApplicationContext context = new FileSystemXmlApplicationContext(
				new String[] {"AppContext.xml"});
		
		return context
				.getBean(HeadlinePuller.class);
	}

	/**
	 * Delegate for a service implementation to get a list of headline
	 * @param stockSymbol
	 * @param date
	 * @return list of headlines
	 */
	private List<Headline> pullHeadlines(String stockSymbol, Date date) {
		// Any fetch failure inside the remote service comes back as an empty list, so the insert
		// that follows gets no rows.
		List<Headline> headlines = yahooHeadlineServiceImpl.getHeadlines(stockSymbol, date);
		
		System.out.println("Pulled "+headlines.size()+" headlines for "+stockSymbol+" on "+date);
		
		return headlines;
	}
}
