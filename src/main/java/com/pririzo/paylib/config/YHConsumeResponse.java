package com.pririzo.paylib.config;

/**
 * The data of a consume reply; the library reads nothing from it.
 */
public class YHConsumeResponse {
}
