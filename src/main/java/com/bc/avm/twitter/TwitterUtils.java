/*
 * Declares TwitterUtils, an empty class with no members.
 */
package com.bc.avm.twitter;

public class TwitterUtils
{
}
