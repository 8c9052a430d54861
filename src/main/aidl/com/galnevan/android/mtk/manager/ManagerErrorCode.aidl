package com.galnevan.android.mtk.manager;

parcelable ManagerErrorCode;
