/*
 * Callback whose action receives a parsed request result; subclasses override this no-op to use
 * it.
 */
package com.fenranex.xyapp.NetworkRequest;

public class AfterRequest<T> {

	public void action(T result_in){
		;
	}

	public AfterRequest(){}
	
}
