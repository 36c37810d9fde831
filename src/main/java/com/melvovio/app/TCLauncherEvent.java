package com.melvovio.app;

/**
 * An event's launcher, opened with an "eventid" extra (PersonalProgram): the grid launcher that
 * TCLauncherV2 already is for an event.
 */
public class TCLauncherEvent extends TCLauncherV2 {
}
