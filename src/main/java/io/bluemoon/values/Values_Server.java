/*
 * Declares no members of its own, so Values_ServerDefault's static helpers are reached under this
 * name.
 */
package io.bluemoon.values;

public class Values_Server extends Values_ServerDefault {
}
