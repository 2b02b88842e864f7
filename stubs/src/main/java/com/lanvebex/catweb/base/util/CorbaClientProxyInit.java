/*
 * STAND-IN: the larger product's CORBA client-proxy tunneling needs that product's CORBA server,
 * which can't be had here. This plain stand-in only reports that it was called.
 */
package com.lanvebex.catweb.base.util;

public class CorbaClientProxyInit {

    public void initCorbaClientProxy() {
	System.out.println("CORBA client proxy tunneling set up (stand-in)");
    }
}
