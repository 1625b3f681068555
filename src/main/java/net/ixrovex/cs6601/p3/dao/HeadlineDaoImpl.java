/*
 * Implements HeadlineDao with fixed SQL run through a JdbcTemplate. The template exists only after
 * Spring calls createTemplate with the DataSource, so every query method depends on that injection
 * having happened first. Rows read back are turned into Headline objects by the inner mapper.
 */
package net.ixrovex.cs6601.p3.dao;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import net.ixrovex.cs6601.p3.domain.Headline;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;

/**
 * 
 * A DAO for the headlines table
 * 
 */
@Repository
public class HeadlineDaoImpl implements HeadlineDao {
	private static final String DELETE_BY_ID_STMT = "DELETE from headlines WHERE id = ?";
	private static final String DELETE_ALL_STMT = "DELETE from headlines";

	/**
	 * The id column is not supplied; only the four listed columns are written.
	 */
	private static final String INSERT_STMT = "INSERT INTO headlines "
			+ "(text, "
			+ "date, "
			+ "stock, "
			+ "dataset) values (?, ?, ?, ?)";

	private static final String SELECT_BY_ID_QRY = "SELECT * from headlines WHERE id = ?";
	/**
	 * Matches on exact equality of the date column.
	 */
	private static final String SELECT_BY_STOCK_QRY = "SELECT * from headlines WHERE stock = ? AND date = ?";

	private JdbcTemplate jdbcTemplate;

	/*
	 * Returns the number of rows deleted; 0 if there was nothing to delete.
	 */
	@Override
	public int deleteById(int id) {
		Object[] params = new Object[] { id }; // id to delete

		// Invoke the update method
		return jdbcTemplate.update(DELETE_BY_ID_STMT, params);
	}

	/*
	 * Returns the number of rows deleted; 0 if there was nothing to delete.
	 */
	@Override
	public int deleteAll() {
		return jdbcTemplate.update(DELETE_ALL_STMT);
	}

	@Override
	public int insert(Headline headline) {
		// Create the Object to be inserted.
		Object[] params = new Object[] { 
				headline.getText(), 
				headline.getDate(), 
				headline.getStock(), 
				headline.getDataset() };

		// Invoke the update method
		return jdbcTemplate.update(INSERT_STMT, params);
	}
	
	/**
	 * batchUpdate calls setValues for i = 0 to getBatchSize() - 1 and returns one affected-row
	 * count per headline, so the array length equals the list size.
	 */
	@Override
	public int[] insertBatch(final List<Headline> headlines){
		    return this.jdbcTemplate.batchUpdate(INSERT_STMT,
		        new BatchPreparedStatementSetter() {
		              public void setValues(PreparedStatement ps, int i) throws SQLException {
		                  Headline headline = headlines.get(i);
		                  //text, date, stock, dataset
		                  ps.setString(1, headline.getText());
		                  // setDate needs a java.sql.Date, so the epoch millis are wrapped; a
		                  // headline with a null date throws NullPointerException here.
		                  ps.setDate(2, new java.sql.Date(headline.getDate().getTime()));
		                  ps.setString(3, headline.getStock());
		                  ps.setInt(4, headline.getDataset());
		              }
		              public int getBatchSize() {
		                  return headlines.size();
		              }
		        });
	}
	
	@Override
	public Headline select(int id) {
		// In Spring, queryForObject throws EmptyResultDataAccessException when no row matches
		// instead of returning null.
		return jdbcTemplate.queryForObject(SELECT_BY_ID_QRY,
				new HeadlineMapper(), new Object[] { id });

	}
	
	@Override
	public List<Headline> select(String stock, java.util.Date date) {
		// Returns an empty list when nothing matches.
		return jdbcTemplate.query(SELECT_BY_STOCK_QRY,
				new HeadlineMapper(), new Object[] { stock, date });

	}

	/**
	 * Called by Spring at injection time; this is the only place the template is set.
	 */
	@Autowired
	public void createTemplate(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * Copies only text, stock, date and dataset, so mapped headlines never carry the row id.
	 */
	private class HeadlineMapper implements ParameterizedRowMapper<Headline> {

		@Override
		public Headline mapRow(ResultSet rs, int rowNum) throws SQLException {
			Headline headline = new Headline();
						
			headline.setText(rs.getString("text"));
			headline.setStock(rs.getString("stock"));
			headline.setDate(rs.getDate("date"));
			headline.setDataset(rs.getInt("dataset"));
			
			return headline;
		}
	}

}
