package com.galnevan.android.mtk.biometrics;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnevan.android.mtk.biometrics.PBBiometryTemplate.PBBiometryTemplateType;

/**
 * This class contains configuration parameters for a verify operation.
 */
public class PBBiometryVerifyConfig implements Parcelable {
	/**
	 * The default minimum quality is {@value #DEFAULT_MINIMUM_QUALITY}
	 */
	public static final int DEFAULT_MINIMUM_QUALITY = 15;

	/**
	 * The default minimum area is {@value #DEFAULT_MINIMUM_AREA}.
	 */
	public static final int DEFAULT_MINIMUM_AREA = 100;

	/**
	 * The default timeout is {@value #DEFAULT_TIMEOUT}.
	 */
	public static final int DEFAULT_TIMEOUT = 7500;

	/**
	 * This enumeration defines the false acceptance rates.
	 */
	public enum PBFalseAcceptRate {
		/** 5 (1 in 5) */
		PBFalseAcceptRate5,

		/** 10 (1 in 10) */
		PBFalseAcceptRate10,

		/** 50 (1 in 50) */
		PBFalseAcceptRate50,

		/** 100 (1 in 100) */
		PBFalseAcceptRate100,

		/** 500 (1 in 500) */
		PBFalseAcceptRate500,

		/** 1000 (1 in 1000) */
		PBFalseAcceptRate1000,

		/** 5000 (1 in 5000) */
		PBFalseAcceptRate5000,

		/** 10000 (1 in 10000) */
		PBFalseAcceptRate10000,

		/** 50000 (1 in 50000) */
		PBFalseAcceptRate50000,

		/** 100000 (1 in 100000) */
		PBFalseAcceptRate100000,

		/** 500000 (1 in 500000) */
		PBFalseAcceptRate500000,

		/** 1000000 (1 in 1000000) */
		PBFalseAcceptRate1000000,
	}

	/**
	 * The default false acceptance rate is {@link PBFalseAcceptRate#PBFalseAcceptRate10000}.
	 */
	public static final PBFalseAcceptRate DEFAULT_FALSE_ACCEPT_RATE = PBFalseAcceptRate.PBFalseAcceptRate10000;

	/**
	 * The default setting for defending against brute force attack is {@value #DEFAULT_DEFEND_AGAINST_BRUTE_FORCE}
	 */
	public static final boolean DEFAULT_DEFEND_AGAINST_BRUTE_FORCE = true;

	/**
	 * The default type is {@link PBBiometryTemplateType#PBBiometryTemplateTypeISOCompactCard}.
	 */
	public static final PBBiometryTemplateType DEFAULT_TEMPLATE_TYPE = PBBiometryTemplateType.PBBiometryTemplateTypeISOCompactCard;

	private int minimumQuality;
	private int minimumArea;
	private int timeout;
	private PBFalseAcceptRate falseAcceptRate;
	private boolean defendAgainstBruteForce;
	private PBBiometryTemplateType templateType;

	/**
	 * Returns minimum quality.
	 * 
	 * @return the minimum quality
	 * 
	 */
	public int getMinimumQuality() {
		return this.minimumQuality;
	}

	/**
	 * Sets the minimum quality that the sample must have in order be able to verify.
	 * 
	 * @param minimumQuality The minimum quality
	 */
	public void setMinimumQuality(int minimumQuality) {
		this.minimumQuality = minimumQuality;
	}

	/**
	 * Returns the minimum area.
	 * 
	 * @return The minimum area of the fingerprint sample
	 */
	public int getMinimumArea() {
		return this.minimumArea;
	}

	/**
	 * Sets the minimum area of the fingerprint sample
	 * 
	 * @param minimumArea the minimum area
	 */
	public void setMinimumArea(int minimumArea) {
		this.minimumArea = minimumArea;
	}

	/**
	 * Returns the timeout milliseconds.
	 * 
	 * @return the timeout in milliseconds
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Sets the timeout in milliseconds. Available range 0 - 65535.
	 * 
	 * @param timeout the timeout in milliseconds (will be adjusted if out of 0 - 65535 range)
	 */
	public void setTimeout(int timeout) {
		// Clamps into 0..65535, so -5 becomes 0 and 70000 becomes 65535.
		this.timeout = Math.min(Math.max(timeout, 0), 65535); // bounds the timeout parameter to min 0 and max 2^16-1
	}

	/**
	 * Returns the false acceptance rate.
	 * 
	 * @return the false acceptance rate
	 */
	public PBFalseAcceptRate getFalseAcceptRate() {
		return this.falseAcceptRate;
	}

	/**
	 * Sets the false acceptance rate.
	 * 
	 * @param falseAcceptRate the desired false acceptance rate.
	 */
	public void setFalseAcceptRate(PBFalseAcceptRate falseAcceptRate) {
		// A null rate falls back to the default, so the field is never null and writeToParcel can
		// call toString on it.
		if (falseAcceptRate == null)
			falseAcceptRate = DEFAULT_FALSE_ACCEPT_RATE;
		this.falseAcceptRate = falseAcceptRate;
	}

	/**
	 * Returns state of defend against brute force attack.
	 * 
	 * @return true if defending against brute force attack
	 */
	public boolean isDefendAgainstBruteForce() {
		return this.defendAgainstBruteForce;
	}

	/**
	 * Sets defend against brute force attack.
	 * 
	 * @param defendAgainstBruteForce if defending against brute force attack
	 */
	public void setDefendAgainstBruteForce(boolean defendAgainstBruteForce) {
		this.defendAgainstBruteForce = defendAgainstBruteForce;
	}

	/**
	 * Returns the template type.
	 * 
	 * @return the template type
	 */
	public PBBiometryTemplateType getTemplateType() {
		return this.templateType;
	}

	/**
	 * Set the template type.
	 * 
	 * @param templateType the desired template type.
	 */
	public void setTemplateType(PBBiometryTemplateType templateType) {
		// A null type falls back to the default for the same reason as the false accept rate.
		if (templateType == null)
			templateType = DEFAULT_TEMPLATE_TYPE;
		this.templateType = templateType;
	}

	/**
	 * Creates a new PBBiometryVerifyConfig with provided settings.
	 * 
	 * @param minimumQuality the minimum quality
	 * @param minimumArea the minimum area
	 * @param timeout the timeout in milliseconds (0 - 65535)
	 * @param falseAcceptRate the false accept rate
	 * @param defendAgainstBruteForce if defending against brute force attack
	 * @param templateType the desired template type
	 */
	public PBBiometryVerifyConfig(int minimumQuality, int minimumArea, int timeout, PBFalseAcceptRate falseAcceptRate, boolean defendAgainstBruteForce, PBBiometryTemplateType templateType) {
		// Quality and area are stored as given, with no range check. Timeout, rate and type go
		// through their setters so that clamping and the null defaults apply.
		this.minimumQuality = minimumQuality;
		this.minimumArea = minimumArea;
		setTimeout(timeout);
		setFalseAcceptRate(falseAcceptRate);
		this.defendAgainstBruteForce = defendAgainstBruteForce;
		setTemplateType(templateType);
	}

	/**
	 * Creates a new PBBiometryVerifyConfig with default settings.
	 */
	public PBBiometryVerifyConfig() {
		this.minimumQuality = DEFAULT_MINIMUM_QUALITY;
		this.minimumArea = DEFAULT_MINIMUM_AREA;
		// These are assigned directly. The default timeout already lies inside 0..65535.
		this.timeout = DEFAULT_TIMEOUT;
		this.falseAcceptRate = DEFAULT_FALSE_ACCEPT_RATE;
		this.defendAgainstBruteForce = DEFAULT_DEFEND_AGAINST_BRUTE_FORCE;
		this.templateType = DEFAULT_TEMPLATE_TYPE;
	}

	/**
	 * Private constructor - parcelable
	 */
	private PBBiometryVerifyConfig(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel exactly. Enums are written as toString text and
	 * read back with valueOf, so renaming a constant makes older parcels unreadable.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.minimumQuality);
		dest.writeInt(this.minimumArea);
		dest.writeInt(this.timeout);
		dest.writeString(this.falseAcceptRate.toString());
		// The boolean travels as 1 or 0.
		dest.writeInt(this.defendAgainstBruteForce ? 1 : 0);
		dest.writeString(this.templateType.toString());
	}

	/**
	 * Values are stored exactly as read, without the setters' clamping or null defaults. valueOf
	 * throws if the text names no constant.
	 */
	public void readFromParcel(Parcel in) {
		this.minimumQuality = in.readInt();
		this.minimumArea = in.readInt();
		this.timeout = in.readInt();
		this.falseAcceptRate = PBFalseAcceptRate.valueOf(in.readString());
		// Any value other than 1 reads as false.
		this.defendAgainstBruteForce = (in.readInt() == 1);
		this.templateType = PBBiometryTemplateType.valueOf(in.readString());
	}

	public static final Parcelable.Creator<PBBiometryVerifyConfig> CREATOR = new Parcelable.Creator<PBBiometryVerifyConfig>() {
		@Override
		public PBBiometryVerifyConfig createFromParcel(Parcel source) {
			return new PBBiometryVerifyConfig(source);
		}

		@Override
		public PBBiometryVerifyConfig[] newArray(int size) {
			return new PBBiometryVerifyConfig[size];
		}
	};
}
