/*
 * Holds the network data behind a curve: a CurveDataSet that maps integer keys to parallel double
 * arrays, plus an optional TechCurveData extra and a version. Key 1 is the reference series.
 * getPointCount reads its length, and the merge methods search it for the value where an incoming
 * model overlaps the held one. They then grow every held array through appendSegment or
 * prependSegment, or replace the data outright. formatLabel is separate and fills placeholders in
 * a label string.
 */
package com.evtanix.android.component.curve.data;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import unnamed.AppLog;
import unnamed.CurveDataManager2;
import unnamed.CurveDataSet;
import unnamed.ResourceUrlManager;
import unnamed.TechCurveData;

/**
 * 曲线需要的网络数据
 */
public class CurveNetDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "CurveNetDataModel";
	
	public int version;			// 版本号
	public CurveDataSet data;	// 曲线需要的数据
	public TechCurveData extra;

	public CurveNetDataModel() {
		version = 0;
		data = new CurveDataSet();
		extra = null;
	}
	
	public CurveDataSet getData() {
		return data;
	}
	public TechCurveData getExtra() {
		return extra;
	}
	/**
	 * For each held key, builds the incoming array followed by the held one; e.g. incoming key 1
	 * [10,11] and held [12,13,14] give [10,11,12,13,14]. Both maps must contain key 1. If any
	 * incoming array is missing or differs in length from incoming key 1, the method returns at
	 * once, leaving data and extra untouched, because the result map is only installed after the
	 * loop.
	 */
	public void appendData(CurveNetDataModel modelnew) {
		HashMap<Integer, double[]> dataMapold = modelnew.getData().getDataMap();
		HashMap<Integer, double[]> dataMapnew = data.getDataMap();
		HashMap<Integer, double[]> dataMapR = new HashMap<Integer, double[]>();
		if(dataMapnew != null && dataMapnew.size() > 0) {
			Set<Integer>  dataSetOld = dataMapnew.keySet();
			Iterator<Integer> it = dataSetOld.iterator();
			while(it.hasNext()) {
				Integer key = it.next();
				int newSize = dataMapold.get(1).length;
				int n = dataMapnew.get(1).length + newSize;
				double[] obj = dataMapold.get(key);
				double[] objOld = dataMapnew.get(key);
				// 新数据放在前面，原有数据接在后面
				if(obj != null && obj.length == newSize) {
					double[] newdata = new double[n];
					System.arraycopy(obj, 0, newdata, 0, newSize);
					System.arraycopy(objOld, 0, newdata, newSize, objOld.length);
					dataMapR.put(key, newdata);
				} else {
					return;
				}
			}
			
			data.setDataMap(dataMapR);
			TechCurveData extranew = modelnew.getExtra();
			if(extranew != null) {
				extra = extranew;
			}
		} else {
			// With nothing held, the incoming map is taken over whole, with no key check.
			data.setDataMap(dataMapold);
			TechCurveData extranew = modelnew.getExtra();
			if(extranew != null) {
				extra = extranew;
			}
		}
	}
	
	
	/**
	 * 将另一份数据合并到当前数据中
	 * @param modelNew
	 */
	public void mergeOlder(CurveNetDataModel modelNew) {
		
		if(modelNew == null) return ;
		// With five or fewer held points, the incoming data replaces the held data; past this
		// check lldOld has at least six entries, so index length - 5 is valid.
		if(getPointCount() <= 5) {
			data = modelNew.data;
			TechCurveData extranew = modelNew.getExtra();
			if(extranew != null) {
				extra = extranew;
			}
			return;
		}
		
		
		// 合并文件
		int newsize = 0;
		Object objNew =  modelNew.getData().getDataMap().get(1);
		Object objOld =  getData().getDataMap().get(1);
		if(objNew instanceof double[] && objOld instanceof double[]) {
			double [] dateNew = (double[])objNew;
			double [] lldOld = (double[])objOld;
			int startN = 0;
			double numbOld = lldOld[0];
			// The append anchor is the fifth value from the end, not the last; e.g. held key 1
			// [1..8] gives endNOld = 4.
			double endNOld = lldOld[lldOld.length - 5];
			int nN = -1;
			int endN = -1;
			// Each match keeps the last index found, and because of the else-if an element equal
			// to both numbOld and endNOld only sets nN.
			for(int i = 0; i < dateNew.length; i++) {
				if(dateNew[i] == numbOld) {
					nN = i;
				} else if(dateNew[i] == endNOld) {
					endN = i;
				}
			}
			
			// No overlap: incoming replaces held data only when its first key-1 value is greater
			// than the anchor; on this path and the next, extra is not updated.
			if(nN == -1 && endN == -1) {
				if(dateNew.length > 0 && endNOld < dateNew[0]) {
					// 文件时间晚于现有内存时间
					data = modelNew.data;
				}
				return;
			} else if(nN >= 0 && endN >= 0)  {
				data = modelNew.data;
				return;
			} else {
				if(nN >= 0) {
					startN = nN;
				} 
				if(endN >= 0) {
					startN = dateNew.length - endN - 1;
				} 

				newsize = lldOld.length + startN;
				
				Set<Integer>  dataSetOld = getData().getDataMap().keySet();
				Iterator<Integer> it = dataSetOld.iterator();
				while(it.hasNext()) {
					Integer key = it.next();
					AppLog.logDebug("Curve_Data", "Curve_Data_mergeFile:key=" + key);
					Object obj = modelNew.getData().getDataMap().get(key);
					AppLog.logDebug("Curve_Data", "Curve_Data_mergeFile:key=" + key + ",newSize=" + newsize + ",sobj=" + obj);
					// A held key with no incoming array is left as it is and only logged, so its
					// length can then differ from the other keys.
					if(endN >= 0 && obj instanceof double[]) {
						// 去掉锚点之后的4个点，使锚点成为最后一个点
						Object cur = getData().getDataMap().get(key);
						if(cur instanceof double[] && ((double[])cur).length > 4) {
							getData().getDataMap().put(key, Arrays.copyOf((double[])cur, ((double[])cur).length - 4));
						}
						appendSegment(key, (double[])obj, endN);
					} else if(nN >= 0 && obj instanceof double[]) {
						prependSegment(key, (double[])obj, nN);
					} else {
						AppLog.logError("Curve_Data", "Curve_Data_mergeFile:key=" + key + ",newSize=" + newsize + ",sobj=" + obj);
					}

				}
				
				
			}
		}
		
		TechCurveData extranew = modelNew.getExtra();
		if(extranew != null) {
			extra = extranew;
		}
	}
	
	/**
	 * 将另一份数据合并到当前数据中
	 * @param modelNew
	 */
	public void mergeNewer(CurveNetDataModel modelNew) {
		
		if(modelNew == null) return ;
		// Unlike mergeOlder, wholesale replacement happens only when nothing is held, and the
		// append anchor is the last held value.
		if(getPointCount() == 0) {
			data = modelNew.data;
			TechCurveData extranew = modelNew.getExtra();
			if(extranew != null) {
				extra = extranew;
			}
			return;
		}
		
		// 合并文件
		Object objNew =  modelNew.getData().getDataMap().get(1);
		Object objOld =  getData().getDataMap().get(1);
		if(objNew instanceof double [] && objOld instanceof double []) {
			double [] dateNew = (double[])objNew;
			double [] lldOld = (double[])objOld;
			int startN = 0;//从第几个开始
			double numbOld = lldOld[0];
			double endNOld = lldOld[lldOld.length - 1];
			int nN = -1;//可以prepend
			int endN = -1;//可以append
			// With a single held point numbOld equals endNOld, so only nN can match and the
			// prepend path runs.
			for(int i = 0; i < dateNew.length; i++) {
				if(dateNew[i] == numbOld) {
					nN = i;
				} else if(dateNew[i] == endNOld) {
					endN = i;
				}
			}
			
			if(nN == -1 && endN == -1) {
				if(dateNew.length > 0 && endNOld < dateNew[0]) {
					// 文件时间晚于现有内存时间
					data = modelNew.data;
				}
				return;
			} else if(nN >= 0 && endN >= 0)  {
				//数据碎片,重新来
				data = modelNew.data;
				return;
			} else {
				if(nN >= 0) {
					startN = nN;
				} 
				if(endN >= 0) {
					startN = dateNew.length - endN - 1;
				}
				int newSize = lldOld.length + startN;
				
				Set<Integer>  dataSetOld = getData().getDataMap().keySet();
				Iterator<Integer> it = dataSetOld.iterator();
				while(it.hasNext()) {
					Integer key = it.next();
					AppLog.logDebug("Curve_Data", "Curve_Data_mergeFile:key=" + key);
					Object obj = modelNew.getData().getDataMap().get(key);
					AppLog.logDebug("Curve_Data", "Curve_Data_mergeFile:key=" + key + ",newSize=" + newSize + ",sobj=" + obj);
					// Example: held key 1 [1,2,3] and incoming [3,4,5] give endN = 0, and
					// appendSegment yields [1,2,3,4,5].
					if(endN >= 0 && obj instanceof double[]) {
						appendSegment(key, (double[])obj, endN);
					} else if(nN >= 0 && obj instanceof double[]) {
						// Example: held [5,6,7] and incoming [3,4,5] give nN = 2, so [3,4] goes in
						// front, giving [3,4,5,6,7].
						prependSegment(key, (double[])obj, nN);
					} else {
						AppLog.logError("Curve_Data", "Curve_Data_mergeFile:key=" + key + ",newSize=" + newSize + ",sobj=" + obj);
					}

				}
				
				
			}
		}
		
		TechCurveData extranew = modelNew.getExtra();
		if(extranew != null) {
			extra = extranew;
		}
	}

	/**
	 * Copies obj from index start onward, writing obj[start] over the held array's last slot, so
	 * obj[start] is expected to equal that last value and start must be below obj.length. The
	 * result has array.length + obj.length - start - 1 entries. Returns false, changing nothing,
	 * when start is negative, obj is null or the key holds no array.
	 */
	public synchronized boolean appendSegment(int key,double[] obj,int start){
		if(start >= 0 && obj != null) {
			Object objs = getData().getDataMap().get(key);
			if(objs instanceof double[]){
				double[] array = (double[])objs;
				int n = obj.length - start - 1;
				double a[] = new double[array.length + n ];
				System.arraycopy(array, 0, a, 0, array.length);
				int waitRopySize = obj.length - start;
				System.arraycopy(obj, start, a, array.length-1, waitRopySize);
				getData().getDataMap().put(key, a);
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Puts the first length entries of obj in front of the held array, so obj[length] is expected
	 * to match the held first value. Returns false when length is outside 0..obj.length, obj is
	 * null or the key holds no array.
	 */
	public synchronized boolean prependSegment(int key,double[] obj,int length){
		if(length >= 0 && obj != null && length <= obj.length) {
			Object objs  =getData().getDataMap().get(key);
			if(objs instanceof double[]){
				double[] array = (double[])objs;
				int nA = array.length;
				int n = length + nA;
				if(n>= nA) {
					double a[] = new double[n];
					System.arraycopy(array, 0, a, length, array.length);	
					System.arraycopy(obj, 0, a, 0, length);
					getData().getDataMap().put(key, a);
				}
			return true;
			}
			return false;	
		} else {
			return false;
		}
	}	
	
	public void setVersion(int versionIn) {
		version = versionIn;
	}
	
	/**
	 * Swaps label variants by timeType, then fills $code, $type, $count and $index. Type 5 maps
	 * new_zlld or new_jcmm to its old resource; type 6 gives "week" for new_zlld, or old_jcmm with
	 * "2" for new_jcmm. Types 3, 4, 10 and 11 give "30", "60", "120" and "240", and any other type
	 * gives "1". Example: type 4 with "a$type" gives "a60". labelIn and codeIn must not be null,
	 * since String.replace throws on null.
	 */
	public String formatLabel(String labelIn, int timeType, String codeIn, int markIndex) {
		boolean isNewZlld = ResourceUrlManager.getStringByIdStatic(R.string.new_zlld).equals(labelIn);
		boolean isNewJcmm = ResourceUrlManager.getStringByIdStatic(R.string.new_jcmm).equals(labelIn);
		String timeStr = "1";
		if(timeType == 5) {
			if(isNewZlld) {
				labelIn = ResourceUrlManager.getStringByIdStatic(R.string.old_zlld);
			} else if(isNewJcmm) {
				labelIn = ResourceUrlManager.getStringByIdStatic(R.string.old_jcmm);
			}
		} else if(timeType == 6) {
			if(isNewZlld) {
				timeStr = "week";
			} else if(isNewJcmm) {
				labelIn = HexinApplication.getHxApplication().getResources().getString(R.string.old_jcmm);
				timeStr = "2";
			}
		} else if(timeType == 3) {
			timeStr = "30";
		} else if(timeType == 4) {
			timeStr = "60";
		} else if(timeType == 10) {
			timeStr = "120";
		} else if(timeType == 11) {
			timeStr = "240";
		}
		labelIn = labelIn.replace("$code", codeIn);
		labelIn = labelIn.replace("$type", timeStr);
		labelIn = labelIn.replace("$count", String.valueOf(CurveDataManager2.getBaseSize()));
		labelIn = labelIn.replace("$index", String.valueOf(markIndex));
		return labelIn;
	}
	
	/**
	 * Returns 0 when the map or key 1 is absent; the merge methods use this count to decide on
	 * wholesale replacement.
	 */
	public int getPointCount() {
		if(data.getDataMap() == null || data.getDataMap().get(1) == null) return 0;
		return data.getDataMap().get(1).length;
	}
}
