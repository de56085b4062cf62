/*
 * Rebuilds the geoipdb IP-range table from a zipped archive of IP ranges and towns. load downloads
 * and unzips the archive, maps the town ids in its towns file to existing WebTown entities by
 * name, then passes the lines of the range file to run. run parses each range line and drops those
 * whose town is unknown. Inside one transaction it then clears geoipdb, batch-inserts the ranges
 * and rebuilds the range index. Towns are read through the DaoManager, while the table is written
 * with plain JDBC over the DataSource and transaction manager.
 */
package ru.cyneza.geo.utils;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.utils.IO;
import ru.cyneza.utils.ZipUtils;

public class IPLoaderFromIpGeoBase {
	private static final Logger logger = LoggerFactory.make();
	
	private static final String IP_FILE_NAME = "cidr_optim.txt";
	private static final String TOWNS_FILE_NAME = "cities.txt";
	
	private final DaoManager daoManager;
	private final DataSource dataSource;
	private DataSourceTransactionManager transactionManager;
	
	public IPLoaderFromIpGeoBase(DaoManager daoManager,DataSource dataSource, 
			DataSourceTransactionManager transactionManager) {
		this.daoManager =  daoManager;
		this.dataSource = dataSource;
		this.transactionManager = transactionManager;
	}
	/**
	 * Each line needs at least seven whitespace-separated tokens, or Scanner.next throws
	 * NoSuchElementException before anything is written.
	 */
	public void run(List<String> list, Map<String, WebTown> webTownsMap) {
		class IPRecord{
			String from;
			String to;
			WebTown town;
		}
		final List<IPRecord> ips = CollectionFactory.newList();
		for (String s : list) {
			IPRecord ip = new IPRecord();
			Scanner scanner = new Scanner(s);
			// Tokens one, two and four are skipped; token three is the range start, five the range
			// end, six the country and seven the town id.
			scanner.next();
			scanner.next();
			ip.from = scanner.next();
			scanner.next();
			ip.to = scanner.next();
			scanner.next();//ignore country
			String townId = scanner.next();
			ip.town = webTownsMap.get(townId);
			// Ranges whose town matched no WebTown are dropped rather than stored without a town.
			if (ip.town != null) {
				logger.debug("{}: {}-{}", new Object[]{ip.town.getTown().getFullName(), ip.from, ip.to});
				ips.add(ip);
			}
		}
		
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		TransactionTemplate txTemplate = new TransactionTemplate(transactionManager);

		// REQUIRED joins a transaction already open on this thread or starts one, so a failure in
		// the inserts or the reindex also undoes the delete.
		txTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		
		txTemplate.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				jdbcTemplate.update("delete from geoipdb");
				// No column list is given, so the values must follow the table's column order: the
				// range that ip4r builds from the two ip4 values, then the town id.
				jdbcTemplate.batchUpdate(
						"insert into geoipdb values(ip4r(ip4(?), ip4(?)), ?)",
						new BatchPreparedStatementSetter() {
	
							public void setValues(PreparedStatement ps, int i)
									throws SQLException {
								IPRecord ip = ips.get(i);
								ps.setString(1, ip.from);
								ps.setString(2, ip.to);
								ps.setLong(3, ip.town.getId());
	
							}
	
							// The batch size is the whole list, so all records go in a single
							// batch.
							public int getBatchSize() {
								return ips.size();
							}
						});
				
				jdbcTemplate.update("reindex index geoipdb_ip_range_idx");
				
				
			}
		});
		
	}
	public void load(String urlToLoad) throws IOException {
		URL url = new URL(urlToLoad);
		File dstDir = IO.generateTempFile("geoip", "");
		ZipUtils.unZip(url.openStream(), dstDir);
		File townsFile = new File(dstDir, TOWNS_FILE_NAME);
		// The towns file is read first because run needs its id map; both files are decoded as
		// cp1251.
		List<String> lines = FileUtils.readLines(townsFile, "cp1251");
		Map<String, WebTown> webTownsMap = getWebTownsMap(lines);
		
		File dstFile = new File(dstDir, IP_FILE_NAME);
		lines = FileUtils.readLines(dstFile, "cp1251");
		run(lines, webTownsMap);
	}
	
	/**
	 * The first token is the id and the second the name, so only the first word of a name is
	 * compared, case-insensitively, with each WebTown's town name. The first matching WebTown
	 * wins, unmatched ids are left out, and a repeated id keeps its last match.
	 */
	private Map<String, WebTown> getWebTownsMap(List<String> list) {
		Map<String, WebTown> result = new HashMap<String, WebTown>();
		List<WebTown> towns = daoManager.getGenericDao().findAll(WebTown.class);
		
		for(String s: list) {
			Scanner scanner = new Scanner(s);
			String id = scanner.next();
			final String name = scanner.next();
			WebTown town = (WebTown) CollectionUtils.find(towns, new Predicate() {
				@Override
				public boolean evaluate(Object object) {
					return ((WebTown)object).getTown().getName().equalsIgnoreCase(name);
				}
			});
			
			if (town != null) {
				result.put(id, town);
			}
		}
		
		return result;
	}


}
