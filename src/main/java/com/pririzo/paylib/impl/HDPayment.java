/*
 * Adds nothing to AbstractPayment except a shared parent type, passing the channel id up.
 */
package com.pririzo.paylib.impl;

/**
 * Base of the xd_ channels, which pay through the server's order like every AbstractPayment.
 */
public abstract class HDPayment extends AbstractPayment {

    public HDPayment(int id) {
        super(id);
    }
}
