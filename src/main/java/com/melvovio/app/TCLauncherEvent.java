package com.melvovio.app;

// SKELETON: to be written
public class TCLauncherEvent extends TCActivity {
}
