package com.galnevan.android.mtk.manager;

parcelable PBDeviceType;
