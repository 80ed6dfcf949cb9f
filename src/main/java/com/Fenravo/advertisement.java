package com.Fenravo;

class advertisement {
	protected String c;
	protected String id;
	protected String pid;
	protected String ty;
}
