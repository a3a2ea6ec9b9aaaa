/*
 * Stands in for androidx.databinding.DataBindingComponent, which the data-binding compiler generates
 * per app (it is in no served artifact). This app declares no binding adapters on instances, so the
 * generated interface is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
