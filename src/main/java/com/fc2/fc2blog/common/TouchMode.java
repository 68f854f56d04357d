/*
 * Three touch states: NONE, TRANCELATE and SCALE.
 */
package com.fc2.fc2blog.common;

public enum TouchMode {
	NONE, TRANCELATE, SCALE,
}
