package com.melvovio.app;

// SKELETON: to be written
public class TCEventList extends TCActivity {
}
