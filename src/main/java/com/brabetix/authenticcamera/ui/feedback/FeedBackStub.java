/*
 * Declares an empty class with no members.
 */
package com.brabetix.authenticcamera.ui.feedback;

public class FeedBackStub {

}
