/*
 * Keeps one push connection alive and lets callers bind and unbind subscription tags over it.
 * start() submits a ConnectLoop to a three-thread pool; the loop resolves an IP, connects and
 * handshakes, then starts a MessageReceiver and a periodic heartbeat, and blocks until both end
 * before retrying. The shared state field, written through advance() under stateLock, drives the
 * loop and gates the tag operations. stop() sets TURN_OFF, and later advance() calls cannot
 * overwrite it. Tag calls run on the same pool: each sends a request with a fresh sequence id and
 * waits up to 15 s for the receiver to signal the matching acknowledgement.
 */
package com.baidu.ds.push.connection;

import android.content.Context;

import com.baidu.ds.push.IpResolver;
import com.baidu.ds.push.util.PushConfig;
import com.baidu.ds.push.config.client.ClientFactory;
import com.baidu.ds.push.connection.retry.DefaultRetryPolicy;
import com.baidu.ds.push.connection.retry.RetryPolicy;
import com.baidu.ds.push.message.DispatchMessage;
import com.baidu.ds.push.message.PushMessage;
import com.baidu.ds.push.protocal.PushClient;
import com.baidu.ds.push.registry.MessageDispatcher;
import com.baidu.ds.push.store.TagStore;
import com.baidu.security.datareport.DataReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 长链接连接管理器。单例实现，提供连接、断连、订阅的能力
 */
public enum PushManager {
	// 通过该enum实现单例
	INSTANCE;

	private static final String TAG = PushManager.class.getSimpleName();
	/**
	 * A server reply sets missedHeartbeats to this value. Each heartbeat tick without a reply
	 * takes HEARTBEAT_STEP off, and once the counter is at or below HEARTBEAT_MISS_LIMIT the next
	 * tick closes the client. Starting from 10, three unanswered pings happen (at 10, 8 and 6),
	 * and the fourth tick, at 4, closes.
	 */
	private static int HEARTBEAT_RESET_VALUE = 10;
	static int HEARTBEAT_STEP = 2;
	static int HEARTBEAT_MISS_LIMIT = 5;

	/**
	 * Counts down between server replies. The receiver also reads it to tell a heartbeat timeout
	 * (at or below the limit) from a lost connection.
	 */
	int missedHeartbeats;

	/**
	 * 消息主体
	 */
	PushClient client;

	/**
	 * （可以随时变换的）订阅标签 管理等
	 */
	
	private TagStore tagStore;

	/**
	 * 心跳任务。注意心跳检测随connection任务误失而失效
	 */
	ScheduledFuture heartbeatTask;

	/**
	 * 消息接收任务
	 */
	private Future receiveTask;

	/**
	 * 数据包编号
	 */
	private Short sequenceId = 1;

	/**
	 * 连接状态。写入时持有stateLock，stop()设的TURN_OFF不会被覆盖
	 */
	private ConnectionState state;
	
	/**
	 * Guards the reply conditions and the writes of state; a waiter must hold it to await and the
	 * receiver must hold it to signal.
	 */
	private final ReentrantLock stateLock = new ReentrantLock();

	/**
	 * 待解回复门闩集合
	 */
	private Map pendingResponses = new ConcurrentHashMap();

	/**
	 * 线程池。连接候重试
	 */
	private Future connectTask;
	/**
	 * The connect loop and the receiver each hold a thread for as long as they run, so heartbeat
	 * ticks and tag tasks share what is left of the three.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(3);

	/**
	 * 重试策略
	 */
	
	private RetryPolicy retryPolicy;

	private PushManager() {
		retryPolicy = new DefaultRetryPolicy();
		// With TURN_OFF, the first start() call passes its check, and advance() refuses any change
		// until start() moves the state on.
		state = ConnectionState.TURN_OFF;
	}

	/**
	 * 创建消息接受线程（异步）
	 */
	protected final class MessageReceiver implements Callable {
		@Override
		public final Object call(){
            // Loops until a message of a type not handled below arrives, which ends the session.
            while (true) {
            	PushMessage msg = client.receiveMessage();
            	if (msg.type == PushMessage.MessageType.MESSAGE 
        				|| msg.type == PushMessage.MessageType.NOTIFICATION) {
        			// Pushed content is acknowledged by its sequence id before being dispatched
        			// further down, and it counts as a sign of life for the heartbeat.
        			client.ackMessage(msg.sequenceid);
        			missedHeartbeats = HEARTBEAT_RESET_VALUE;
        		} else if (msg.type == PushMessage.MessageType.SUBSCRIBE_ACK 
        				|| msg.type == PushMessage.MessageType.UNSUBSCRIBE_ACK) {
        			// The ack carries the sequence id its request was sent with, and awaitResponse
        			// registered a Condition under that key.
        			Condition latch = (Condition) pendingResponses.get(msg.sequenceid);
        			// 等待方可能已超时离开
        			if (latch != null) {
        				// Signalling a Condition requires holding the lock it was created from,
        				// which is stateLock.
        				stateLock.lock();
        				latch.signal();
        				stateLock.unlock();
        			}
        			missedHeartbeats = HEARTBEAT_RESET_VALUE;
        		} else if (msg.type == PushMessage.MessageType.PING_ACK) {
        			missedHeartbeats = HEARTBEAT_RESET_VALUE;
        		} else {
        			PushConfig config = PushConfig.INSTANCE;
        			// Any other type ends the session. A counter at or below the limit means pings
        			// went unanswered and is reported as a heartbeat timeout; otherwise it is
        			// reported as a lost connection.
        			if (missedHeartbeats <= HEARTBEAT_MISS_LIMIT) {
						DataReporter.instance().record(PushConfig.REPORT_ID, PushConfig.EVENT_HEARTBEAT_TIMEOUT,
								config.reportInfo);
        			} else {
						DataReporter.instance().record(PushConfig.REPORT_ID, PushConfig.EVENT_CONNECTION_LOST,
								config.reportInfo);
        			}
        			// Cancelling the heartbeat completes heartbeatTask, which releases the
        			// ConnectLoop blocked on its get(); the loop then waits on this task, which
        			// returns false just below.
        			missedHeartbeats = HEARTBEAT_MISS_LIMIT;
        			heartbeatTask.cancel(true);
            		return false;
        		}
            	MessageDispatcher dispatcher
        			= MessageDispatcher.INSTANCE;
        		// Only the two content types reach the dispatcher; the ack types pass through
        		// without dispatching.
        		if (msg.type == PushMessage.MessageType.NOTIFICATION) {
	            	dispatcher.dispatch(new DispatchMessage(msg.appid,
	            			DispatchMessage.TYPE_NOTIFICATION, msg.payload));
	            } else if (msg.type == PushMessage.MessageType.MESSAGE) {
	            	dispatcher.dispatch(new DispatchMessage(msg.appid,
	            			DispatchMessage.TYPE_MESSAGE, msg.payload));
	            }
        		
            	System.gc();
            }
        }

	}

	/**
	 * 提供线程阻塞策略的连接确保任务（异步）
	 */
	private final class ConnectLoop implements Callable {

		@Override
		public final Object call() {
			// Makes one connection attempt per pass until the state is TURN_OFF, set either by
			// stop() or by a zero retry delay below.
			while (ConnectionState.TURN_OFF.ordinal() != state.ordinal()) {

				advance(ConnectionState.CONNECTING);

				// A null address is treated like a failed connect: reason 0 in the retry policy.
				String ip = IpResolver.fetchPublicIp();

				long delay;

				if (ip == null) {
					advance(ConnectionState.CLOSED);

					delay = retryPolicy.getRetryDelay(0);

					PushConfig config = PushConfig.INSTANCE;
					DataReporter.instance().record(PushConfig.REPORT_ID,
							PushConfig.EVENT_NO_HOST, config.reportInfo);

				} else if (client.connect(ip)) {
					advance(ConnectionState.CONNECTED);

					// A successful connect clears the consecutive failure count, so only
					// back-to-back failures lead to giving up.
					retryPolicy.reset();

					advance(ConnectionState.HANDSHAKEING);

					if (client.handshake()) {
						// A fresh session starts at the reset value, so the first heartbeat tick
						// pings instead of closing.
						missedHeartbeats = PushManager.HEARTBEAT_RESET_VALUE;

						PushConfig config = PushConfig.INSTANCE;
						DataReporter.instance().record(PushConfig.REPORT_ID,
								PushConfig.EVENT_CONNECTED, config.reportInfo);

						receiveTask = executor.submit(new MessageReceiver());

						// The first tick comes after 15 s, then one every 260 s. Each tick either
						// pings and lowers the counter by HEARTBEAT_STEP or, once the counter is
						// at or below the limit, closes the client and cancels itself.
						heartbeatTask = executor.scheduleAtFixedRate(new Runnable() {
									@Override
									public final void run() {
										if (missedHeartbeats <= HEARTBEAT_MISS_LIMIT) {
											client.close();

											heartbeatTask.cancel(true);
		
										} else {
											client.ping();
											missedHeartbeats = missedHeartbeats
													- PushManager.HEARTBEAT_STEP;
										}
									}
								}, 15, 260, TimeUnit.SECONDS);

						// If stop() already set TURN_OFF, advance refuses PUSHING. stop() only
						// closes the client when it saw PUSHING, so the session is torn down here
						// instead.
						if (!advance(ConnectionState.PUSHING)) {
							// stop() arrived before the session was marked as pushing.
							client.close();
							heartbeatTask.cancel(true);
							receiveTask.cancel(true);
						}

						try {
							// A fixed-rate task never completes on its own, so this blocks until
							// the heartbeat is cancelled, by its own tick, by the receiver or by
							// stop(). The resulting CancellationException is the normal way out.
							heartbeatTask.get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						} catch (CancellationException e) {
							e.printStackTrace();
						}
						try {
							// Then waits for the receiver to return or be cancelled, so no
							// receiver from this session outlives the pass.
							receiveTask.get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						} catch (CancellationException e) {
							e.printStackTrace();
						}

						// After stop(), a zero delay sends control to the bottom branch, which
						// keeps TURN_OFF, and the loop ends; otherwise the dropped session retries
						// with reason 2.
						if (state == ConnectionState.TURN_OFF) {
							delay = 0;
						} else {
							advance(ConnectionState.CONNECTING);
							delay = retryPolicy.getRetryDelay(2);
						}
					} else {
						// A handshake failure is reason 1, which does not count toward the failure
						// limit.
						advance(ConnectionState.CLOSED);

						delay = retryPolicy.getRetryDelay(1);
					}
				} else {

					advance(ConnectionState.CLOSED);

					delay = retryPolicy.getRetryDelay(0);

					PushConfig config = PushConfig.INSTANCE;
					DataReporter.instance().record(PushConfig.REPORT_ID,
							PushConfig.EVENT_CONNECT_FAILED, config.reportInfo);

				}

				// A delay of 0 means give up. With DefaultRetryPolicy that happens on every third
				// consecutive reason-0 failure, for example three failed connects in a row, and
				// the loop stays stopped until start() is called again.
				if (delay > 0L) {
					try {
						Thread.sleep(delay * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {

					// This line and stop() both write TURN_OFF, so the order between them does not
					// matter.
					state = ConnectionState.TURN_OFF;
				}
			}

			return null;
		}
	}

	public final synchronized void start(Context context) {
		// Does nothing unless the manager is turned off, so calls while a loop is active are
		// ignored.
		if (state == ConnectionState.TURN_OFF) {
			// The client and tag store are created once from the first context and reused on later
			// starts.
			if (client == null) {
				client = new PushClient(ClientFactory.create(context));
			}
			
			if (tagStore == null) {
				tagStore = new TagStore(context);
			}
			
			if (connectTask != null) {
				try {
					// Waits for the previous ConnectLoop to finish, so a new loop does not begin
					// while the old one is still inside an attempt.
					connectTask.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			
			// Uses CLOSED rather than TURN_OFF, so the new loop's while check passes and its
			// advance() calls are accepted.
			state = ConnectionState.CLOSED;
			connectTask = executor.submit(new ConnectLoop());
		}
	}

	public final synchronized void stop() {
		// 将连接状态设为主动关闭
		stateLock.lock();
		// Reading and writing under stateLock means an advance() in flight either finishes first
		// and is seen here as PUSHING, or runs afterwards and is refused.
		boolean pushing = state == ConnectionState.PUSHING;
		state = ConnectionState.TURN_OFF;
		stateLock.unlock();

		// Only a session that reached PUSHING is closed here; one still being set up is closed by
		// the connect loop when advance(PUSHING) fails.
		if (client != null && pushing) {
			boolean success = client.close();
			
			System.out.println("disconnect " + success);
		}
		
		// heartbeat和receive任务是由connect任务派生的，connect不存，它们也不存
		if (heartbeatTask != null) {
			// Cancelling the heartbeat releases the connect loop's wait; the loop then sees
			// TURN_OFF and exits with a zero delay.
			heartbeatTask.cancel(true);
		}

		if (receiveTask != null) {
			receiveTask.cancel(true);
		}
		
		return;
	}

	/**
	 * Once stop() has set TURN_OFF, returns false and leaves the state unchanged; any other
	 * transition is applied without checking the current state.
	 */
	private boolean advance(ConnectionState next) {
		stateLock.lock();
		try {
			if (state == ConnectionState.TURN_OFF) {
				return false;
			}
			state = next;
			return true;
		} finally {
			stateLock.unlock();
		}
	}

	/**
	 * 提交绑定标签
	 * 
	 * @param tags 标签
	 * @return 操作结果
	 */
	public synchronized final Future bindTags(final String appId, final String[] tags) {

		// Runs on the pool, and the returned Future yields a ResultCodes value. The PUSHING check
		// is made when the task runs, not when it is submitted.
		Callable<Integer> call = new Callable() {
			@Override
			public final Object call() {
				// 过滤空标签及已订阅的标签，并附加APPID标记
				List<String> list = new ArrayList<String>();
				for (String tag : tags) {
					if (tag != null) {
						String normalized = tag.trim().toLowerCase();
						// Tags are compared trimmed and lower-cased, and those already stored for
						// this app are skipped.
						if (normalized.length() > 0 && !tagStore.hasTag(appId, normalized)) {
							list.add(normalized);
						}
					}
				}
				// The app marker is added only when there is something new, and it is sent and
				// stored along with the tags. For example, appId a1 with {" News ", null, ""} and
				// nothing stored gives {"news", "[APPID:a1]"}.
				if (list.size() > 0) {
					list.add("[APPID:" + appId + "]");
				}
				String[] subscribedTags = list.toArray(new String[list.size()]);

				// Having nothing new to send counts as success, with no connection needed.
				if (subscribedTags.length == 0) {
					return ResultCodes.RESULT_OK;
				}
                    	
				if (state != ConnectionState.PUSHING) {
					return ResultCodes.RESULT_NOT_PUSHING;
				} else {
					short sequenceid = nextSequenceId();
					if (client.subscribe(sequenceid, subscribedTags)) {
						int result = awaitResponse(sequenceid);
						
						if (result == ResultCodes.RESULT_OK) {
							// The store is updated only after the server acknowledges. A timeout
							// leaves it unchanged, so a later call resends the same tags.
							tagStore.addTags(appId, subscribedTags);
						}
						
						return result;
					} else {
						return ResultCodes.RESULT_SEND_FAILED;
					}
				}
			}
		};
		
		Future future = executor.submit(call);

		return future;
	}

	/**
	 * 提交解绑标签
	 * 
	 * @param tags 标签
	 * @return 操作结果
	 */
	public synchronized final Future unbindTags(final String appId, final String[] tags) {
		Callable<Integer> call = new Callable() {
			@Override
			public final Object call() {
				// Unlike bindTags, the tags are not checked against the store and no app marker is
				// added.
				String[] subscribedTags = TagStore.normalizeTags(tags);

				if (subscribedTags.length == 0) {
					return ResultCodes.RESULT_OK;
				}
                    	
				if (state != ConnectionState.PUSHING) {
					return ResultCodes.RESULT_NOT_PUSHING;
				} else {
					short sequenceid = nextSequenceId();
					if (client.unsubscribe(sequenceid, subscribedTags)) {
						int result = awaitResponse(sequenceid);
						
						if (result == ResultCodes.RESULT_OK) {
							tagStore.removeTags(appId, subscribedTags);
						}
						
						return result;
					} else {
						return ResultCodes.RESULT_SEND_FAILED;
					}
				}
			}
		};
				
		Future future = executor.submit(call);

		return future;
	}
	
	public synchronized final Future clearTags(final String appId) {
		Callable<Integer> call = new Callable() {
			@Override
			public final Object call() {
				// Sends every tag the store holds for the app in one unsubscribe request and, once
				// acknowledged, removes exactly those.
				String[] subscribedTags = tagStore.getTags(appId);

				if (subscribedTags.length == 0) {
					return ResultCodes.RESULT_OK;
				}
                    	
				if (state != ConnectionState.PUSHING) {
					return ResultCodes.RESULT_NOT_PUSHING;
				} else {
					short sequenceid = nextSequenceId();
					if (client.unsubscribe(sequenceid, subscribedTags)) {
						int result = awaitResponse(sequenceid);
						
						if (result == ResultCodes.RESULT_OK) {
							tagStore.removeTags(appId, subscribedTags);
						}
						
						return result;
					} else {
						return ResultCodes.RESULT_SEND_FAILED;
					}
				}
			}
		};
				
		Future future = executor.submit(call);

		return future;
	}
	
	/**
	 * 提供序列号的服务
	 * 
	 * @return
	 */
	private short nextSequenceId() {
		synchronized (sequenceId) {
			short previous = sequenceId;

			// Ids run from 1 to 32767. After 32767 the cast wraps to -32768, which is reset to 1,
			// so 0 and negative ids are never handed out.
			sequenceId = (short) (sequenceId + 1);

			if (sequenceId <= 0) {
				sequenceId = 1;
			}

			return previous;
		}
	}

	/**
	 * 同步等待服务器响应
	 * 
	 * @param sequenceId
	 *            消息序列号
	 * @return 操作结果
	 */
	private int awaitResponse(final short sequenceId) {
		// Each request gets a new Condition, keyed by its sequence id in pendingResponses so the
		// receiver can find it.
		Condition latch = stateLock.newCondition();

		// The lock is taken before the entry is published and released only inside await, so a
		// receiver that finds the entry cannot signal before this thread is waiting.
		stateLock.lock();
		
		try {
			pendingResponses.put(sequenceId, latch);

			long timeout = 15L;
			
			// A reply not signalled within 15 s counts as not delivered.
			if (!latch.await(timeout, TimeUnit.SECONDS)) {
				return ResultCodes.RESULT_SEND_FAILED;
			}
		
			return ResultCodes.RESULT_OK;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return ResultCodes.RESULT_INTERRUPTED;
		} finally {	
			// The entry is removed on every exit, so a late ack finds nothing and the receiver
			// skips the signal.
			pendingResponses.remove(sequenceId);
			
			stateLock.unlock();			
		}
	}

}
