package COM.velderia.api.client;

/**
 * The thread of one broker of a cluster publisher: it runs the jobs assigned to its broker on the
 * client it has there. When the broker is lost, its jobs go to other brokers and it stops.
 */
class BrokerCPThread extends Thread
{
    private static final String cname = "BCT";

    final BrokerClient bc;
    final String brokerName;
    final String brokerHost;
    final int brokerPort;
    /**
     * Read in the loop condition; once it is cleared, the thread ends after its current job.
     */
    volatile boolean isAvailable = true;

    private final BrokerClusterPublisher publisher;
    // the object the thread's state changes are synchronized on
    private final Object owner;

    /**
     * owner is the monitor guarding the idle flags and the publisher's counters.
     */
    BrokerCPThread(BrokerClusterPublisher publisher, BrokerClient bc, BrokerClusterPublisher owner)
        throws BrokerException
    {
        this.publisher = publisher;
        this.owner = owner;
        this.bc = bc;
        this.brokerName = bc.getBrokerName();
        this.brokerHost = bc.getBrokerHost();
        this.brokerPort = bc.getBrokerPort();
        setDaemon(true);
    }

    // The key of the broker: "name@host:port".
    String getBrokerName()
    {
        return brokerName + "@" + brokerHost + ":" + brokerPort;
    }

    String getDisplayName()
    {
        return getBrokerName() + (isAvailable ? "" : " (unavailable)");
    }

    public void run()
    {
        while (!publisher.stop_thread && isAvailable) {
            // A null job means nothing is queued for this thread.
            BrokerCPJob job = publisher.pendingJobs.getFirstJob(this);
            if (job == null) {
                synchronized (publisher.jobLock) {
                    try {
                        // The wait is bounded at two seconds, so stop_thread and isAvailable are
                        // rechecked even without a notify.
                        publisher.jobLock.wait(2000);
                    }
                    catch (InterruptedException ex) {
                        // look for jobs again
                    }
                }
                continue;
            }
            setIdle(false);
            try {
                execute(job);
                // The job leaves the pending list before done is signalled.
                publisher.pendingJobs.remove(job);
                // done is set and the waiters woken under the job's own monitor.
                synchronized (job) {
                    job.done = true;
                    job.notifyAll();
                }
            }
            catch (BrokerConnectionClosedException ex) {
                lost(ex);
            }
            catch (BrokerInvalidClientException ex) {
                lost(ex);
            }
            catch (BrokerTimeoutException ex) {
                lost(ex);
            }
            catch (BrokerException ex) {
                // Any other failure ends the job with its error, and the broker stays in use.
                BrokerCPUtil.printDebug(cname, " - job " + job.hashCode() + " failed on " + getDisplayName(), ex);
                publisher.pendingJobs.remove(job);
                synchronized (job) {
                    job.error = ex;
                    job.notifyAll();
                }
            }
            setIdle(true);
        }
    }

    // The broker is gone: its jobs are moved to the others and it is retried later.
    private void lost(BrokerException ex)
    {
        BrokerCPUtil.printDebug(cname, " - lost " + getDisplayName(), ex);
        // Connect state 1 means the broker was lost.
        publisher.markBrokerUnavailable(brokerName, brokerHost + ":" + brokerPort, true);
        publisher.setConnectState(getBrokerName(), 1);
    }

    private void setIdle(boolean idle)
    {
        synchronized (owner) {
            // Only a broker still in use gets its flag set; one already removed is left alone.
            BrokerCPElement be = publisher.validBrokers.get(getBrokerName());
            if (be != null) {
                be.idle = idle;
            }
        }
    }

    private void execute(BrokerCPJob job) throws BrokerException
    {
        if (job.with_reply) {
            // One tag per job, shared by all its events, so every reply carries the same tag.
            job.tag = bc.makeTag();
            for (int i = 0; i < job.events.length; i++) {
                job.events[i].setTag(job.tag);
            }
        }
        switch (job.type) {
            case BrokerClusterPublisher.SINGLE_PUBLISH:
            case BrokerClusterPublisher.SINGLE_PUBLISH_AND_WAIT:
                bc.publish(job.events[0]);
                break;
            case BrokerClusterPublisher.MULTI_PUBLISH:
                bc.publish(job.events);
                break;
            case BrokerClusterPublisher.SINGLE_DELIVER:
            case BrokerClusterPublisher.SINGLE_DELIVER_AND_WAIT:
                bc.deliver(job.dest_id, job.events[0]);
                break;
            case BrokerClusterPublisher.MULTI_DELIVER:
                bc.deliver(job.dest_id, job.events);
                break;
            case BrokerClusterPublisher.SINGLE_PUBLISH_LOCAL:
            case BrokerClusterPublisher.SINGLE_PUBLISH_LOCAL_AND_WAIT:
                bc.localPublish(job.events[0]);
                break;
            case BrokerClusterPublisher.MULTI_PUBLISH_LOCAL:
                bc.localPublish(job.events);
                break;
            default:
                // An unknown type reaches run as a plain BrokerException and becomes the job's
                // error.
                throw new BrokerClusterPublisherException(9741, BrokerException.MINOR_OPERATION_FAILED);
        }
        // Counted only after the send returned. A job with dest_id counts as delivered, any other
        // as published, including local publishes; a MULTI_PUBLISH of 3 events adds 3.
        synchronized (owner) {
            if (job.dest_id != null) {
                publisher.numEventsDelivered += job.events.length;
                publisher.lastEventDeliverTime = System.currentTimeMillis();
            }
            else {
                publisher.numEventsPublished += job.events.length;
                publisher.lastEventPublishTime = System.currentTimeMillis();
            }
            publisher.lastUsed = getBrokerName();
        }
    }
}
