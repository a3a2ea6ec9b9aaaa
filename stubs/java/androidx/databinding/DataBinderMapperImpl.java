/*
 * Stands in for androidx.databinding.DataBinderMapperImpl, which the data-binding compiler generates
 * per app (it is in no served artifact) and DataBindingUtil creates by this name. It merges the app's
 * own mapper, unnamed.DingpanDataBinderMapper, which brings in the library adapters' mapper.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new unnamed.DingpanDataBinderMapper());
    }
}
