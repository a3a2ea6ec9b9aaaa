package unnamed;

import android.os.Looper;
import androidx.lifecycle.MutableLiveData;

/**
 * A value that observers subscribe to. setData may be called from any thread: on the main thread the
 * value is set at once, elsewhere it is posted to the main thread.
 */
public class ObservableValue<T> extends MutableLiveData<T> {

    public void setData(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
