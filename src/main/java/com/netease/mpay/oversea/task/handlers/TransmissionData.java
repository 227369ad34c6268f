/*
 * Every payload extends BaseData, which writes appId and then callbackId. Each subclass appends
 * its own fields after super.writeToParcel and reads them back in the same order after super(in)
 * in its Parcel constructor. A payload rebuilt from a parcel keeps the callback id, so its typed
 * getCallback casts whatever the static registry holds for that id. The helper creator turns each
 * subclass's Parcel constructor and array constructor into the CREATOR that Android looks up by
 * that field name.
 */
package com.netease.mpay.oversea.task.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.mpay.oversea.MpayFeedbackCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayPaymentCallback;
import com.netease.mpay.oversea.task.LoginMode;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * The payloads passed to the screens as the "data" extra. A callback cannot be parceled: it is
 * kept in a static registry under an id, and the id is what goes into the parcel.
 */
public class TransmissionData {
    /**
     * The BaseData constructor puts entries here, and nothing in this class removes them. The map
     * lives once per process.
     */
    private static final ConcurrentHashMap<Integer, Object> CALLBACKS = new ConcurrentHashMap<>();
    /**
     * Starts at 0, and incrementAndGet hands out 1, 2, 3 and so on, so every constructed payload
     * gets its own id even when it has no callback.
     */
    private static final AtomicInteger NEXT_CALLBACK_ID = new AtomicInteger();

    /**
     * For example, creator(LoginData::new, LoginData[]::new) maps createFromParcel to the Parcel
     * constructor and newArray(n) to new LoginData[n].
     */
    private static <T> Parcelable.Creator<T> creator(final Function<Parcel, T> read, final IntFunction<T[]> newArray) {
        return new Parcelable.Creator<T>() {
            public T createFromParcel(Parcel in) {
                return read.apply(in);
            }

            public T[] newArray(int size) {
                return newArray.apply(size);
            }
        };
    }

    public static class BaseData implements Parcelable {
        public String appId;
        /**
         * Set once, either from the counter or from the parcel; this is what links parcel copies
         * to the same registry entry.
         */
        private final int callbackId;

        protected BaseData(String appId, Object callback) {
            this.appId = appId;
            this.callbackId = NEXT_CALLBACK_ID.incrementAndGet();
            // ConcurrentHashMap rejects null values, so a null callback is left out and callback()
            // later returns null for this id.
            if (null != callback) {
                CALLBACKS.put(callbackId, callback);
            }
        }

        /**
         * Reads in writeToParcel's order, appId then callbackId; this constructor leaves the
         * registry untouched.
         */
        protected BaseData(Parcel in) {
            appId = in.readString();
            callbackId = in.readInt();
        }

        /**
         * Returns null when the id has no entry, as with a null callback or a parcel read in a
         * process whose registry lacks the id.
         */
        protected Object callback() {
            return CALLBACKS.get(callbackId);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(appId);
            out.writeInt(callbackId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BaseData> CREATOR = creator(BaseData::new, BaseData[]::new);
    }

    public static class LoginData extends BaseData {
        public LoginMode loginMode;

        public LoginData(String appId, LoginMode loginMode, MpayLoginCallback callback) {
            super(appId, callback);
            this.loginMode = loginMode;
        }

        protected LoginData(Parcel in) {
            super(in);
            // The mode was written by name. Enum.valueOf throws IllegalArgumentException for a
            // name that is not in LoginMode.
            loginMode = LoginMode.valueOf(in.readString());
        }

        public MpayLoginCallback getCallback() {
            // Only the MpayLoginCallback constructor registers under this payload's id, so the
            // cast matches what was stored.
            return (MpayLoginCallback) callback();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Appends after the base fields; WebData and LoginDataWithUI add theirs after this, in
            // the order their Parcel constructors read.
            out.writeString(loginMode.name());
        }

        public static final Creator<LoginData> CREATOR = creator(LoginData::new, LoginData[]::new);
    }

    public static class WebData extends LoginData {
        public String url;
        /** The fourth constructor value; the callers pass null. */
        public String extra;

        public WebData(String appId, LoginMode loginMode, String url, String extra, MpayLoginCallback callback) {
            super(appId, loginMode, callback);
            this.url = url;
            this.extra = extra;
        }

        protected WebData(Parcel in) {
            super(in);
            // Read in the order they were written; Parcel's readString returns null for a string
            // that was written as null.
            url = in.readString();
            extra = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(url);
            out.writeString(extra);
        }

        public static final Creator<WebData> CREATOR = creator(WebData::new, WebData[]::new);
    }

    public static class LoginDataWithUI extends LoginData {
        /** The boolean the caller passes, kept as given. */
        public boolean flag;

        public LoginDataWithUI(String appId, LoginMode loginMode, boolean flag, MpayLoginCallback callback) {
            super(appId, loginMode, callback);
            this.flag = flag;
        }

        protected LoginDataWithUI(Parcel in) {
            super(in);
            // The boolean travels as an int, 1 for true and 0 for false, and any nonzero value
            // reads back as true.
            flag = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(flag ? 1 : 0);
        }

        public static final Creator<LoginDataWithUI> CREATOR = creator(LoginDataWithUI::new, LoginDataWithUI[]::new);
    }

    /**
     * Adds no fields, so its parcel is just appId and callbackId; getCallback casts the registry
     * entry.
     */
    public static class PaymentWebData extends BaseData {
        public PaymentWebData(String appId, MpayPaymentCallback callback) {
            super(appId, callback);
        }

        protected PaymentWebData(Parcel in) {
            super(in);
        }

        public MpayPaymentCallback getCallback() {
            return (MpayPaymentCallback) callback();
        }

        public static final Creator<PaymentWebData> CREATOR = creator(PaymentWebData::new, PaymentWebData[]::new);
    }

    /**
     * Likewise only appId and callbackId; getCallback casts the entry to MpayFeedbackCallback.
     */
    public static class FeedbackData extends BaseData {
        public FeedbackData(String appId, MpayFeedbackCallback callback) {
            super(appId, callback);
        }

        protected FeedbackData(Parcel in) {
            super(in);
        }

        public MpayFeedbackCallback getCallback() {
            return (MpayFeedbackCallback) callback();
        }

        public static final Creator<FeedbackData> CREATOR = creator(FeedbackData::new, FeedbackData[]::new);
    }
}
