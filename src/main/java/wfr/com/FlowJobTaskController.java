/*
 * Timer task that on each run creates a new FlowJobController, stores it as the system's flowJob,
 * and runs it on the current thread.
 */
package wfr.com;

import java.util.TimerTask;

public class FlowJobTaskController extends TimerTask {
	private WFRSystem system;
	
	
	public FlowJobTaskController(WFRSystem system) {
		this.system = system;
	}


	@Override
	public void run() {
		FlowJobController flowjobController = new FlowJobController(this.system);
		this.system.flowJob = flowjobController;
		flowjobController.run();
	}

}
