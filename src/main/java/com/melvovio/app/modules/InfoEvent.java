package com.melvovio.app.modules;

import com.melvovio.app.TCActivity;

// SKELETON: to be written
public class InfoEvent extends TCActivity {
}
