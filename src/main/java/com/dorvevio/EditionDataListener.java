/*
 * Callbacks through which edition fetching reports data, failure or completion.
 */
package com.dorvevio;

import com.dorvevio.model.Edition;

public interface EditionDataListener {

	void didReceiveData(Edition[] editions);

	void didFailWithException(String exceptionMessage);

	void didFinishRequest();

}
