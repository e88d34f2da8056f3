/*
 * Runs the periodic version check on the updater's handler thread. While a download round is in
 * progress it only counts event 3000. Otherwise it starts an asynchronous RPC with a 50 s timeout.
 * Either way it reposts owner.checkTask, so checks keep repeating until the handler queue is
 * cleared.
 */
package com.baidu.bair.impl.svc.moduleupdate2;

final class CheckTask
        implements Runnable
{
  final VersionUpdater owner;

  CheckTask(VersionUpdater owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    if (this.owner.downloading) {
      QualityStats.increment("3000");
      ModuleUpdateLog.debug("check, downing");
    } else {
      byte[] rpcBody = ModuleUpdateProtocol.makeRequestBody(this.owner.serverUrl, this.owner.appVersion, this.owner.requestParam);

      // The stored id lets RpcCallback.onResult ignore replies to older calls.
      this.owner.rpcRequestId = this.owner.rpcController.RpcAsyncCall("4", rpcBody, this.owner.rpcMode, this.owner.rpcCallback, 50000L);

      QualityStats.increment("4000");
      ModuleUpdateLog.debug("check, rpc async call");
    }

    ModuleUpdateLog.debug("check,post delayed task");
    this.owner.handler.postDelayed(this.owner.checkTask, this.owner.checkInterval);
  }
}
