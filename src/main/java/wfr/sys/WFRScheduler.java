/*
 * Deletes files in the generated reports directory that are older than a configured age, using
 * 600000 ms when the value is unset or not positive. A Timer runs the check at the fixed rate
 * given to the constructor, on the Timer's own thread. The task swallows exceptions so the Timer
 * keeps running.
 */
package wfr.sys;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.a;

import wfr.util.WFRConfig;

/**
 * Agendamento das rotinas de manutenção
 */
public class WFRScheduler {

    private Timer         tmr  = new Timer();
    private WFRSchedulerTask task = new WFRSchedulerTask(this);
    
    private class WFRSchedulerTask extends TimerTask {
    	
    	private WFRScheduler owner;
    	
    	public WFRSchedulerTask(WFRScheduler owner) {
    		this.owner = owner;
    	}
    	
	    @Override
	    public void run() {

	        try {

	        	owner.execute();

	        } catch (Exception ex) { }

	    }

	}
    

    private void execute() throws Exception {

        File dir = new File(WFRConfig.reportsGeneratedDir() + a.a(""));
        File[] lst = dir.listFiles();

        if (lst != null && lst.length > 0) {

            int time = 0;
            if ((time = WFRConfig.config().getInt(a.a(""), a.a(""))) <= 0)
                time = 600000;

            for (File f : lst) {

                try {

                    // Age is measured from the last modification time; a file that can't be
                    // deleted stays until a later run.
                    if (System.currentTimeMillis() - f.lastModified() > time)
                        f.delete();

                } catch (Exception ex) {

                    ex.printStackTrace();

                }

            }

        }

    }

    public WFRScheduler(long delay) {

        // The first run comes after one delay; scheduleAtFixedRate rejects a delay that isn't
        // positive.
        tmr.scheduleAtFixedRate(task, delay, delay);

    }

}
