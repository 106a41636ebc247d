/*
 * Mutable holder for two string states and one boolean flag. Both strings start as empty strings
 * rather than null, and the flag starts false; the class only stores and returns what callers set.
 */
package kd.tsc.tspr.business.domain.intv.service.interveranswer;

public class InteRverAnswerStateEntity {
	
	private String inteRverAnswerState = "";
	
	private String taskState = "";
	
	private boolean isIntvevl;

	public String getInteRverAnswerState() {
		return inteRverAnswerState;
	}

	public void setInteRverAnswerState(String inteRverAnswerState) {
		this.inteRverAnswerState = inteRverAnswerState;
	}

	public String getTaskState() {
		return taskState;
	}

	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}

	public boolean isIntvevl() {
		return isIntvevl;
	}

	public void setIntvevl(boolean intvevl) {
		isIntvevl = intvevl;
	}
}
