/*
 * On each timer run, opens a new database connection and runs one parameterized query. The query
 * is bound with the system's real code, today's date and the current minute, hour, day of month,
 * month and weekday, each value paired with the name of a FlowJobPrecision. For each returned row
 * it builds a Job from the row's id, rule name and newline-separated parameters, and calls start
 * on a FlowJob. The connection is kept in a field so that killAll can close it while run is
 * working.
 */
package wfr.com;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.TimerTask;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

public class FlowJobController extends TimerTask {
	private static final Logger logger = Logger.getLogger(FlowJobController.class);
	private WFRSystem system;
	/**
	 * Replaced at the start of each run and again on the retry after a failed prepare; killAll
	 * closes whatever connection this field holds at that moment.
	 */
	private DBConnection db;

	public FlowJobController(WFRSystem system) {
		this.system = system;
	}

	@Override
	public void run() {
		// A failure here is only logged, and db keeps its previous value (null on a first run).
		// The prepare below then fails and takes the retry path.
		try {
			db = system.db.getNewDBConnection();
		} catch (Exception e1) {
			logger.error("",system.getCode(),e1);
		}
		// The query text is built from sixteen pieces, and its placeholders must line up with the
		// fourteen values bound below, in that order.
		StringBuilder sb = new StringBuilder();
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));
		sb.append(a.a(""));

		
		// Each set call takes the next placeholder through colnum++, so inserting a bind shifts
		// every bind after it.
		int colnum = 1;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// A single Calendar snapshot supplies both the date and every time field, so all of
			// them describe the same instant.
			Calendar cal = Calendar.getInstance();
			Date runDate = new Date(cal.getTimeInMillis());
			
			// If preparing fails, the old connection and statement are closed and a new connection
			// is opened for one retry. A second failure falls through to the outer catch.
			try {
				ps = db.getPreparedStatement(sb.toString());
			} catch (Exception e) {
				logger.error("",system.getCode(),a.a(""),e);
				DBConnection.closeObject(db);
				DBConnection.closeObject(ps);
				logger.info("",system.getCode(),a.a(""));
				db = system.db.getNewDBConnection();
				ps = db.getPreparedStatement(sb.toString());
			}

			ps.setString(colnum++, "");
			ps.setString(colnum++, system.getRealCode());
			ps.setDate(colnum++, runDate);
			ps.setDate(colnum++, runDate);
			
			ps.setString(colnum++, FlowJobPrecision.MINUTE.name());
			ps.setInt(colnum++, cal.get(Calendar.MINUTE));
			
			ps.setString(colnum++, FlowJobPrecision.HOUR.name());
			ps.setInt(colnum++, cal.get(Calendar.HOUR_OF_DAY));
			
			ps.setString(colnum++, FlowJobPrecision.DAY.name());
			ps.setInt(colnum++, cal.get(Calendar.DAY_OF_MONTH));
			
			ps.setString(colnum++, FlowJobPrecision.MONTH.name());
			// Calendar.MONTH counts from zero, so adding 1 gives 1 for January through 12 for
			// December.
			ps.setInt(colnum++, cal.get(Calendar.MONTH)+1);
			
			ps.setString(colnum++, FlowJobPrecision.WEEKDAY.name());
			// Calendar starts the week on Sunday (1); here Monday is 1 and Sunday is 7
			int weekday = cal.get(Calendar.DAY_OF_WEEK)-1;
			// Sunday gives 1 - 1 = 0, which is mapped to 7; Saturday gives 7 - 1 = 6.
			if (weekday == 0) {
				weekday = 7;
			}
			ps.setInt(colnum++, weekday);
			
			rs = ps.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(a.a(""));
				String ruleName = rs.getString(a.a(""));
				String paramsStr = rs.getString(a.a(""));
				
				Job job;
				(job = new Job()).setId(id);
				job.setRuleName(ruleName);
				// The parameters column holds one parameter per line.
				job.setParameters(Functions.stringToList(paramsStr, "\n"));
				// The FlowJob gets this controller, which gives it access to getSystem.
				FlowJob flowJob = new FlowJob(this, job);
				flowJob.start();
			}
		} catch (Exception e) {
			logger.error("",system.getCode(),e);
		} finally {
			// Runs even when the query failed. db still refers to the now-closed connection
			// afterwards.
			DBConnection.close(ps);
			DBConnection.close(rs);
			DBConnection.closeObject(db);
		}

	}

	public WFRSystem getSystem() {
		return system;
	}

	/**
	 * Closes the connection run currently holds and ignores any error. A null db, meaning no run
	 * has happened yet or the first connect failed, is skipped.
	 */
	public void killAll() {
		try {
			if (db != null)
				db.closeConnection();
		} catch (Exception e) {
		}
	}

}
