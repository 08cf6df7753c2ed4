/* Stand-in of the requirements tool (host program):  an error of one test. */
package com.galdafen.requality.tests;

public class TestErrorInfo {
}
