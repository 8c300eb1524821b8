package org.renvaren.app.android.scripture.fragment;
