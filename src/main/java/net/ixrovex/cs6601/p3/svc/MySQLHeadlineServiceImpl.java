/*
 * Implements HeadlineService on the database by handing each call straight to the injected
 * HeadlineDao: single and batch inserts, lookup by stock and date, and delete-all. It adds no
 * checks or transformation, so results and exceptions are the DAO's own. The batch insert returns
 * one count per headline.
 */
package net.ixrovex.cs6601.p3.svc;

import java.util.Date;
import java.util.List;

import net.ixrovex.cs6601.p3.dao.HeadlineDao;
import net.ixrovex.cs6601.p3.domain.Headline;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MySQLHeadlineServiceImpl implements HeadlineService {
	private Log log = LogFactory.getLog(MySQLHeadlineServiceImpl.class);

	/**
	 * Injected by type; the DAO carries every database rule this service relies on.
	 */
	@Autowired
	private HeadlineDao headlineDao;

	@Override
	public int insertHeadline(Headline headline) {
		return headlineDao.insert(headline);
	}
	
	@Override
	public int[] insertHeadlines(List<Headline> headlines) {
		return headlineDao.insertBatch(headlines);
	}

	@Override
	public List<Headline> getHeadlines(String stock, Date date) {
		return headlineDao.select(stock, date);
	}

	@Override
	public int deleteHeadlines() {
		return headlineDao.deleteAll();
	}
}
