/*
 * Implements HeadlineService as a read-only source that fetches headlines from a remote web query;
 * the insert and delete methods always throw UnsupportedOperationException. getHeadlines fills the
 * URL template through populateQueryURL, performs an HTTP GET, joins the response lines and takes
 * the text of each anchor element as one headline tagged with dataset 1. A bad URL or an I/O
 * failure is logged and yields an empty list.
 */
package net.ixrovex.cs6601.p3.svc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixrovex.cs6601.p3.domain.Headline;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class YahooHeadlineServiceImpl implements HeadlineService {
	private Log log = LogFactory.getLog(YahooHeadlineServiceImpl.class);
	
	/**
	 * Produces dates such as 2012-01-03 for the query's date placeholder.
	 */
	private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	private static final String STORY_DATE_FIELD = "STORY_DATE";
	private static final String STOCK_SYMBOL_FIELD = "STOCK_SYMBOL";
	
	/**
	 * Contains the literal tokens STOCK_SYMBOL and STORY_DATE, which populateQueryURL replaces.
	 */
	private static final String QUERY_URL = "http://query.yahooapis.com/v1/public/yql?q=select%20content%20from%20html%20where%20url%3D%22http%3A%2F%2Ffinance.yahoo.com%2Fq%2Fh%3Fs%3DSTOCK_SYMBOL%26t%3DSTORY_DATE%22%20and%20xpath%3D'%2F%2Fdiv%5B%40class%3D%22mod%20yfi_quote_headline%20withsky%22%5D%2Ful%2Fli%2Fa'";

	@Override
	public int insertHeadline(Headline headline) {
		throw new UnsupportedOperationException("This implementation does not support inserting headlines.");
	}
	
	@Override
	public int[] insertHeadlines(List<Headline> headline) {
		throw new UnsupportedOperationException("This implementation does not support inserting headlines.");
	}

	@Override
	public int deleteHeadlines() {
		throw new UnsupportedOperationException("This implementation does not support deleting headlines.");
	}

	@Override
	public List<Headline> getHeadlines(String stock, Date date) {		
		List<Headline> headlineList = new ArrayList<Headline>();

		
		try {
			URL url = new URL(populateQueryURL(stock, date));
			
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			// Waits up to 10 seconds for data before a read throws, which the IOException handler
			// turns into an empty result.
			connection.setReadTimeout(10000);
			connection.connect();
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without separators, so an anchor that spanned line breaks still
			// matches the single-line pattern.
			while ((line = buf.readLine()) != null) {
				sb.append(line);
			}
			buf.close();

			String xmlResults = sb.toString();
			// The reluctant .*? stops at the first closing tag, so "<a>X</a><a>Y</a>" yields "X"
			// and "Y" instead of one long match.
			Pattern pattern = Pattern.compile("<a>.*?</a>");
			Matcher matcher = pattern.matcher(xmlResults);

			while (matcher.find()) {
				// Strips the opening and closing tags by their lengths; the text is kept raw, with
				// no entity unescaping.
				String anchorValue = xmlResults.substring(
						matcher.start() + "<a>".length(),
						matcher.end() - "</a>".length());
				// The list is filled only after the whole body has been read, so a failure during
				// the read leaves it empty.
				headlineList.add(new Headline(stock, anchorValue, date, 1));
			}
		} catch (MalformedURLException mue){
			log.warn("Caught MalformedURLException: "+mue.getMessage() + ", returning empty Headline list.");
		} catch (IOException ioe){
			log.warn("Caught IOException: "+ioe.getMessage() + ", returning empty Headline list.");
		}
			
		return headlineList;
	}


	private String populateQueryURL(String stock, Date date) {
		String formattedDate = DATE_FORMATTER.format(date);
		
		// The stock token is replaced first, then the date; for stock "IBM" on 3 January 2012 the
		// URL gets IBM and 2012-01-03.
		return QUERY_URL
			.replaceAll(STOCK_SYMBOL_FIELD, stock)
			.replaceAll(STORY_DATE_FIELD,formattedDate);
	}
}
