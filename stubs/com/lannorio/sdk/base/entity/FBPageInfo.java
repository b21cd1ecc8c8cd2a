/*
 * Stand-in for the publisher's SDK page of Facebook friends; no Facebook here, so it stays empty.
 */
package com.lannorio.sdk.base.entity;

import java.io.Serializable;

public class FBPageInfo implements Serializable {
}
