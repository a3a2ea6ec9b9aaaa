/*
 * Keeps a process-wide, static registry that gives each DataRequester one integer instance ID and
 * lets that ID carry a list of linked IDs. Each requester maps to a map with exactly one key, its
 * own ID, whose value is either null or a vector of linked IDs; every lookup reads that first key.
 * IDs come from allocateInstanceId, or from bindInstanceId for fixed low IDs, and are freed by
 * releaseInstanceId or takeClientByInstanceId. linkInstance grows a requester's list, and
 * findClientsByInstanceId and isLinked read it. All access to the map happens while holding the
 * shared lock.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ClientInstanceRegistry {

	/** 上一次创建实例ID */
	private static int lastInstanceId = 10001;

	/**
	 * 每个DataReceiver对应一个唯一的实例ID(Key = 实例ID ,Value = 联动的实例ID列表),<br>
	 * 为了兼容老版本登录，加入实例联动逻辑<br>
	 *  1、实例间物理地址映射，这样在发送出去时调用对应实例发送<br>
	 *  2、实例逻辑上关联(通过创建Map时加入)
	 */
	private static Map<DataRequester, Map<Integer, Vector<Integer>>> clientInstances = new HashMap<DataRequester, Map<Integer, Vector<Integer>>>(
			20);
	
	
	/**
	 * Same as reset: restores the counter and drops every registration, linked lists included.
	 */
	public static void resetAll(){		
		reset();
	}
	
	/**
	 * Zero-length array used only as the monitor for every synchronized block in this class.
	 */
	private static final byte[] lock = new byte[0];

	/**
	 * Linear scan over all registrations; only called from inside allocateInstanceId, where the
	 * lock is already held.
	 */
	private static boolean isInstanceIdInUse(int instanceId) {
		for (Map<Integer, Vector<Integer>> m : clientInstances.values()) {
			if (m != null && m.containsKey(instanceId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 为dr分配实例ID，dr已有实例ID时直接返回该ID
	 * 
	 * @param dr
	 * @return
	 * @throws QueueFullException
	 */
	public static int allocateInstanceId(DataRequester dr) throws QueueFullException {
		synchronized(lock)
		{
			//如果dr存在，则直接返回dr关联的实例id
			Map<Integer, Vector<Integer>> map = clientInstances.get(dr);
			// An existing registration is reused, so repeated calls for the same requester return
			// the same ID without advancing the counter.
			if (map != null && map.keySet().iterator().hasNext()) {
				//取出dr的instanceID,直接返回
				return map.keySet().iterator().next();
			} else {
				//如果dr与实例ID没有关联，现在应正式分配一自增ID，并且建立关联，方便后期查找
				if (clientInstances.size() < 10000) {
					//自增实例ID，有上限，当超出上限时，会重新从头开始
					do {
						// Advances by one up to 65535, then wraps: 65534 becomes 65535, then
						// 10001, then 10002, and any ID already held is skipped.
						if (lastInstanceId < 65535) {
							lastInstanceId++;
						} else {
							lastInstanceId = 10001;
						}
					} while (isInstanceIdInUse(lastInstanceId));
					int instanceid = lastInstanceId;
					//为dr加入新的实例ID，没有关联的实例，值为null
					Map<Integer, Vector<Integer>> infoMap = new HashMap<Integer, Vector<Integer>>();
					infoMap.put(instanceid, null);
					clientInstances.put(dr, infoMap);
					return instanceid;
				} else {
					throw new QueueFullException("size > 10000 , need remove unused NetWorkClient");
				}
			}
		}
	}

	public static void bindInstanceId(DataRequester dr, int instanceID) throws com.evtanix.exception.Exception {
		// Only IDs of 10001 or lower are accepted; a larger value throws before the registry is
		// touched.
		if (instanceID > 10001) {
			throw new com.evtanix.exception.Exception("instanceID must <= 10001");
		}
		synchronized(lock)
		{
			// 防止现有重复的实例ID，如果是，则清除之前的内容
			Iterator<DataRequester> drIt = clientInstances.keySet().iterator();
			// Removes through the iterator so entries can be dropped mid-scan; any other requester
			// already bound to this ID loses its registration and linked list, and dr's own old
			// entry is replaced by the put below.
			while (drIt.hasNext()) {
				DataRequester tmpDr = drIt.next();
				if (tmpDr != null) {
					//联动映射清除
					Map<Integer, Vector<Integer>> tmpInfoMap = clientInstances
							.get(tmpDr);
					if (tmpInfoMap != null) {
						if (tmpInfoMap.keySet().iterator().next() == instanceID) {
							//如果有占用就要删除之前关联的dr
							drIt.remove();
						}
					}
				}
			}
			// 为dr加入新的实例ID
			Map<Integer, Vector<Integer>> infoMap = new HashMap<Integer, Vector<Integer>>();
			infoMap.put(instanceID, null);
			//取代原先的key，替换它的实例id
			clientInstances.put(dr, infoMap);
		}
	}

	/**
	 * release的时候，需要将dr关联的instanceID 取消绑定并返回 如果dr存在 ,返回对应的instanceID
	 * 如果不存在，返回-1
	 * 
	 * @param dr
	 * @return
	 */
	public static int releaseInstanceId(DataRequester dr) {
		// A null requester returns -1 without taking the lock.
		if (dr == null)
			return -1;
		synchronized(lock)
		{
			int instanceId = -1;
			//如果存在，就将之前的实例id取出返回
			Map<Integer, Vector<Integer>> map = clientInstances.get(dr);
			if (map != null) {
				// The linked list stored with this ID is discarded with it, while other
				// requesters' lists that name this ID keep it.
				instanceId = map.keySet().iterator().next();
				//取消dr与dr之前分配的实例值关联
				clientInstances.remove(dr);
			}
			return instanceId;
		}
	}

	/**
	 * 根据InstanceId，取出并移除数据接收者
	 * 
	 * @param instanceId
	 * @return
	 */
	public static DataRequester takeClientByInstanceId(int instanceId) {
		synchronized(lock)
		{
			DataRequester dr = null;
			// allocateInstanceId skips IDs in use and bindInstanceId evicts earlier holders, so at
			// most one requester owns an ID; the first match is removed and returned, otherwise
			// null.
			Iterator<DataRequester> it = clientInstances.keySet().iterator();
			while (it.hasNext()) {
				DataRequester tmpDr = it.next();
				if (tmpDr != null) {
					Map<Integer, Vector<Integer>> map = clientInstances.get(tmpDr);
					if ((map != null) && map.keySet().iterator().hasNext()) {
						if (map.keySet().iterator().next() == instanceId) {
							dr = tmpDr;
							it.remove();
							return dr;
						}
					}
				}
			}
			return dr;
		}
	}

	/**
	 * 重置，清除所有的数据
	 */
	public static void reset() {
		synchronized(lock)
		{
			// The next allocation after a reset returns 10002.
			lastInstanceId = 10001;
			clientInstances.clear();
		}
	}

	/**
	 * 通过instanceID查询所有在当前进程中的dr
	 * 
	 * @param effectInstanceId
	 *            只要drInstance等于当前效，或者包括这个实例id，就满足查询条件
	 * @return 没有找到时返回null
	 */
	public static Vector<DataRequester> findClientsByInstanceId(
			int effectInstanceId) {
		synchronized(lock)
		{
			Vector<DataRequester> list = new Vector<DataRequester>();
			boolean isEffect = false;
			int tmpInstanceId = 0;
			//获取与effectInstanceId关联的实例信息
			Vector<Integer> lincedInstance = null;
			// First pass finds the requester owning effectInstanceId and takes its linked list;
			// that requester is always the first element of the result.
			Iterator<DataRequester> it = clientInstances.keySet().iterator();
			// 在clientInstances中找出与effectInstanceId相对的实例值，用以查找对应的dr。
			while (it.hasNext()) {
				DataRequester tmpDr = it.next();
				if (tmpDr != null) {
					Map<Integer, Vector<Integer>> map = clientInstances.get(tmpDr);
					if ((map != null) && map.keySet().iterator().hasNext()) {
						tmpInstanceId = map.keySet().iterator().next();
						if (tmpInstanceId == effectInstanceId) {
							//找到了相对应的实例effectInstance值
							isEffect = true;
							list.add(tmpDr);
							lincedInstance = map.get(effectInstanceId);
							break;
						}
					}
				}
			}
			// Second pass adds each requester whose own ID is in that list. Example: if 10005
			// links 10007 and 10009, the result holds the owner of 10005 followed by the owners of
			// 10007 and 10009 in HashMap iteration order.
			if (isEffect && lincedInstance != null && lincedInstance.size() > 0) {
				//联动实例
                Iterator<DataRequester> iter = clientInstances.keySet().iterator(); 
                // 在clientInstances中找出与联动实例相对的实例值，用以查找对应的dr。
                while (iter.hasNext()) {
                    DataRequester tmpDr = iter.next();
                    if ((tmpDr != null)){
                        Map<Integer, Vector<Integer>> map = clientInstances.get(tmpDr);
                        if ((map != null) && map.keySet().iterator().hasNext()) {
                            tmpInstanceId = map.keySet().iterator().next();
                            for (Integer instance : lincedInstance) {
								// 因为实例是associated instance value,因
								//此这里的tmpInstanceId值可以重复，重复的表示同一个实例的机制
                            	if (tmpInstanceId == instance){
    								list.add(tmpDr);
                            	}
							}
                        }
                    }
				}
			}

			// Returns null, not an empty vector, when no requester owns effectInstanceId.
			return (list.size() > 0)?list:null;
		}
	}
	

	/**
	 * 联动实例，将instanceIdtoLink加入effectInstanceId的联动列表
	 * 
	 * @param effectInstanceId
	 *            联动实例ID
	 * @param instanceIdtoLink
	 *            被联动的实例ID
	 */
	public static void linkInstance(int effectInstanceId, int instanceIdtoLink) {
		synchronized(lock)
		{
			Map<Integer, Vector<Integer>> map = null;
			Iterator<DataRequester> it = clientInstances.keySet().iterator();
			// 在clientInstances中找出与effectInstanceId相对的实例值，并在其后加上instanceIdtoLink
			while (it.hasNext()) {
				DataRequester tmpDr = it.next();
				if (tmpDr != null) {
					map = clientInstances.get(tmpDr);
					// Linking is one-way: only the effectInstanceId entry's list gains the ID, and
					// instanceIdtoLink's own entry is unchanged. If no requester owns
					// effectInstanceId nothing happens.
					if ((map != null) && map.keySet().iterator().next() == effectInstanceId) {
						// 取出实例联动信息
						Vector<Integer> linkedID = map.get(effectInstanceId);
						if (linkedID == null) {
							linkedID = new Vector<Integer>();
						}
						// 加入联动信息
						if (!linkedID.contains(instanceIdtoLink)) {
							linkedID.add(instanceIdtoLink);
							map.remove(effectInstanceId);
							map.put(effectInstanceId, linkedID);
							it.remove();
							clientInstances.put(tmpDr, map);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * True only when the requester owning instanceId has instanceToJudge in its linked list;
	 * because links are one-way, isLinked(a, b) can differ from isLinked(b, a).
	 */
	public static boolean isLinked(int instanceId, int instanceToJudge) {
		synchronized(lock)
		{
			Iterator<DataRequester> it = clientInstances.keySet().iterator();
			boolean isLinked = false;
			while (it.hasNext()) {
				DataRequester tmpDr = it.next();
				if (tmpDr != null) {
					Map<Integer, Vector<Integer>> map = clientInstances.get(tmpDr);
					// 现有实例id对应吻合
					if ((map != null)
							&& map.keySet().iterator().next() == instanceId) {
						Vector<Integer> linkedID = map.get(instanceId);
						if (linkedID == null)
							continue;
						isLinked = linkedID.contains(instanceToJudge);
						if(isLinked)
							break;
					}
				}
			}
			return isLinked;
		}
	}
	
	/**
	 * 分配instaceID，失败时返回-1
	 * @param dr
	 * @return
	 */
	public static int tryAllocateInstanceId(DataRequester dr) {
		int instanceID;
		try {
			// Turns a full registry into -1, after printing the stack trace.
			instanceID = ClientInstanceRegistry
					.allocateInstanceId(dr);
		} catch (QueueFullException e) {
			e.printStackTrace();
			instanceID = -1;
		}
		return instanceID;
	}

	// The names other callers use for allocating and releasing.

	public static int getInstanceId(DataRequester dr) throws QueueFullException {
		return allocateInstanceId(dr);
	}

	public static int register(DataRequester dr) throws QueueFullException {
		return allocateInstanceId(dr);
	}

	public static int removeInstance(DataRequester dr) {
		return releaseInstanceId(dr);
	}

	public static int unregister(DataRequester dr) {
		return releaseInstanceId(dr);
	}

	/**
	 * This overload takes an ID and returns the removed requester, whereas
	 * unregister(DataRequester) returns the freed ID.
	 */
	public static DataRequester unregister(int instanceId) {
		return takeClientByInstanceId(instanceId);
	}

}
