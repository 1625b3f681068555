/*
 * Stores headlines through the HeadlineService bean from AppContext.xml and reads them back by
 * stock and date. The single insert, the batch insert and the query work against a table emptied
 * before each test, so the expected row counts are exact.
 */
package net.ixrovex.cs6601.p3.svc;

import static org.junit.Assert.assertEquals;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import net.ixrovex.cs6601.p3.domain.Headline;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 
 * The headlines store, through the context that AppContext.xml builds
 * 
 */
public class MySQLHeadlineServiceImplTest {
	/**
	 * Day-only pattern: parsed dates fall at local midnight, and formatting shows only the
	 * calendar day.
	 */
	private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");

	private HeadlineService mySQLHeadlineServiceImpl;

	@Before
	public void clearHeadlines() {
		ApplicationContext context = new FileSystemXmlApplicationContext("AppContext.xml");
		// The bean is looked up by its implementation class but used only through the
		// HeadlineService interface.
		mySQLHeadlineServiceImpl = context.getBean(MySQLHeadlineServiceImpl.class);
		// Rows are cleared through the same DataSource the service uses.
		new JdbcTemplate(context.getBean(DataSource.class)).update("DELETE from headlines");
	}

	@Test
	public void storesHeadlinesAndReadsThemBackByStockAndDate() throws Exception {
		Date jan3 = DATE_FORMATTER.parse("2012-01-03");
		Date jan4 = DATE_FORMATTER.parse("2012-01-04");

		assertEquals(1, mySQLHeadlineServiceImpl.insertHeadline(new Headline("XOM", "Exxon first", jan3, 1)));
		// A batch returns one update count per headline, so three headlines give three counts.
		int[] updates = mySQLHeadlineServiceImpl.insertHeadlines(Arrays.asList(
				new Headline("XOM", "Exxon second", jan3, 2),
				new Headline("XOM", "Exxon next day", jan4, 1),
				new Headline("WMT", "Wal-Mart same day", jan3, 1)));
		assertEquals(3, updates.length);

		// XOM on 2012-01-03 matches the rows "Exxon first" (dataset 1) and "Exxon second" (dataset
		// 2). The Jan 4 row and the WMT row are excluded, and the order checked is insertion
		// order.
		List<Headline> headlines = mySQLHeadlineServiceImpl.getHeadlines("XOM", jan3);
		assertEquals(2, headlines.size());
		assertEquals("Exxon first", headlines.get(0).getText());
		assertEquals("Exxon second", headlines.get(1).getText());
		assertEquals(2, headlines.get(1).getDataset());
		for (Headline headline : headlines) {
			assertEquals("XOM", headline.getStock());
			assertEquals("2012-01-03", DATE_FORMATTER.format(headline.getDate()));
		}
		// Jan 4 holds exactly one XOM row.
		assertEquals(1, mySQLHeadlineServiceImpl.getHeadlines("XOM", jan4).size());
	}
}
