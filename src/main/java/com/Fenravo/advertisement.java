/*
 * Plain holder for one ad's content, id, pid and type strings, with no behavior.
 */
package com.Fenravo;

class advertisement {
	protected String content;
	protected String id;
	protected String pid;
	protected String type;
}
