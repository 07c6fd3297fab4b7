package net.lorsavo.window.manager;

/**
 * Names the data sets of the administrator view; a worker's property change carries one as its new value.
 */
public enum Control {
	/**
	 * NULL names no data set; the six others match the six SUCCESS events.
	 */
	NULL,
	ACCOUNTS,
	DOMAIN,
	NICKNAMES,
	PROGRAMMVERSIONEN,
	ROOMFILTER,
	USER_REGISTRATION
}
