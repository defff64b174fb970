/*
 * Parcelable holder that lets one side send an int result code and a Bundle back to a receiver,
 * possibly in another process. When written to a parcel, it creates a ReceiverStub on first use
 * and writes that stub's binder. The copy read back through CREATOR holds only an IResultReceiver,
 * and its send forwards over Binder. On the receiving side, the stub calls onReceiveResult and
 * posts the call to handler when one is set.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

@SuppressLint({"BanParcelableUsage"})
public class ResultReceiver implements Parcelable {

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {

        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        public ResultReceiver[] newArray(int i) {
            return new ResultReceiver[i];
        }
    };
    final boolean localMode;
    final Handler handler;
    IResultReceiver receiver;

    // Rebuilds the sending side. asInterface returns the in-process stub, a Proxy, or null when
    // the parcel held a null binder.
    ResultReceiver(Parcel parcel) {
        this.localMode = false;
        this.handler = null;
        this.receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    // In local mode the result is delivered on this object, through handler when one is present.
    // Otherwise it goes to the receiver read from the parcel, and any RemoteException is ignored.
    // With a null receiver, nothing happens.
    public void send(int resultCode, Bundle resultData) {
        if (this.localMode) {
            Handler currentHandler = this.handler;
            if (currentHandler != null) {
                currentHandler.post(new ResultReceiver.ResultRunnable(resultCode, resultData));
            } else {
                this.onReceiveResult(resultCode, resultData);
            }
        } else if (this.receiver != null) {
            try {
                this.receiver.onReceiveResult(resultCode, resultData);
            } catch (RemoteException e) {
            }
        }
    }

    // Hook for subclasses. The base does nothing, so results are dropped unless a subclass
    // overrides it.
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Synchronized so that concurrent writes create only one stub and every parcel carries the
        // same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    // Carries one result so it can be delivered later on the handler's thread.
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    // Binder endpoint living in this object's process that sends incoming calls to the outer
    // onReceiveResult, through handler when one is set.
    class ReceiverStub extends IResultReceiver.Stub {

        ReceiverStub() {}

        public void onReceiveResult(int resultCode, Bundle resultData) {
            Handler currentHandler = ResultReceiver.this.handler;
            if (currentHandler != null) {
                currentHandler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }

        }
    }
}
