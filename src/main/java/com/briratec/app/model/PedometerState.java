/*
 * PedometerState is a serializable class with no fields or methods.
 */
package com.briratec.app.model;

import java.io.Serializable;

public class PedometerState implements Serializable {
}
