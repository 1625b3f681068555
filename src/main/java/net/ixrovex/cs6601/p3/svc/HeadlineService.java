package net.ixrovex.cs6601.p3.svc;

import java.util.Date;
import java.util.List;

import net.ixrovex.cs6601.p3.domain.Headline;

/**
 * The database implementation supports every method. The remote one only supports getHeadlines and
 * throws UnsupportedOperationException for writes and deletes.
 */
public interface HeadlineService {
	/**
	 * Adds a new headline to the database
	 * 
	 * @param headline
	 * @return number of rows affected
	 */
	int insertHeadline(Headline headline);
	
	/**
	 * Adds a number of new headlines to the database
	 * 
	 * @param headlines
	 * @return int[] containing the number of rows affected per headline
	 */
	int[] insertHeadlines(List<Headline> headlines);
	
	/**
	 * Gets a list of headline values for a given stock symbol and date, if any
	 * @param stock
	 * @param date
	 * @return list of Headlines
	 */
	List<Headline> getHeadlines(String stock, Date date);

	/**
	 * Deletes all headlines from the database
	 * 
	 * @return number of rows deleted
	 */
	int deleteHeadlines();
}
