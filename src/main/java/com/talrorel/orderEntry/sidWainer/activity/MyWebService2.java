/*
 * Adds nothing to MyWebService and inherits all its behaviour.
 */
package com.talrorel.orderEntry.sidWainer.activity;

public class MyWebService2 extends MyWebService {

}
