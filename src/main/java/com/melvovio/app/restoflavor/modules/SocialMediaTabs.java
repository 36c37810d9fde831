package com.melvovio.app.restoflavor.modules;

import com.melvovio.app.TCActivity;

// SKELETON: to be written
public class SocialMediaTabs extends TCActivity {
}
