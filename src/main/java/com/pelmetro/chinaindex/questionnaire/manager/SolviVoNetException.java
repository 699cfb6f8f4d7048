/*
 * Unchecked exception, so parse and network failures such as getBean errors propagate without
 * throws clauses.
 */
package com.pelmetro.chinaindex.questionnaire.manager;

public class SolviVoNetException extends RuntimeException {
	public SolviVoNetException() {
		super();
	}
	public SolviVoNetException(String msg, Throwable t) {
		super(msg, t);
	}
	public SolviVoNetException(String msg) {
		super(msg);
	}
	public SolviVoNetException(Throwable t) {
		super(t);
	}
}
