/*
 * Defines the data-access operations on the headlines table: delete one or all, single and batch
 * insert, and lookups by id or by stock and date.
 */
package net.ixrovex.cs6601.p3.dao;

import java.util.Date;
import java.util.List;

import net.ixrovex.cs6601.p3.domain.Headline;

/**
 * 
 * A DAO interface for the headlines table
 * 
 */
public interface HeadlineDao {

	int deleteById(int headlineId);

	int deleteAll();

	int insert(Headline headline);

	int[] insertBatch(List<Headline> headlines);

	Headline select(int headlineId);
	
	List<Headline> select(String stock, Date date);
}
