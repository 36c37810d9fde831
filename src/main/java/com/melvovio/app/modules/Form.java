package com.melvovio.app.modules;

import com.melvovio.app.TCDroidgap;

// SKELETON: to be written
public class Form extends TCDroidgap {
}
