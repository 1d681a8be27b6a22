/*
 * A blocking first-in, first-out queue of jobs for consumer threads. addJob appends a job and
 * wakes any waiters, and takeJob hands out the oldest job or waits for one. close makes waiting
 * and later takeJob calls return null, and addJob then throws.
 */
package unnamed;

public final class JobQueue {
   private final ObjectList jobs = new ObjectList();
   private boolean open = true;

   public final synchronized void addJob(Job job) {
      if (!this.open) {
         throw new IllegalStateException("Can not add job to closed queue.");
      } else {
         this.jobs.add(job);
         this.notifyAll();
      }
   }

   public final synchronized Job takeJob() {
      if (!this.open) {
         return null;
      } else if (!this.isEmpty()) {
         return this.removeFirstJob();
      } else {
         try {
            // The wait sits in a loop, so a wake-up that finds the queue still empty, or closed,
            // is checked again.
            while(this.open && this.isEmpty()) {
               this.wait();
            }

            if (this.open) {
               return this.removeFirstJob();
            } else {
               return null;
            }
         } catch (InterruptedException e) {
            // An interrupted wait is logged and treated like a closed queue: the caller gets null.
            Logger.logError("error while waiting for jobs", e);
            return null;
         }
      }
   }

   private synchronized Job removeFirstJob() {
      if (this.isEmpty()) {
         return null;
      } else {
         Job job = (Job)this.jobs.items[0];
         this.jobs.removeAt(0);
         return job;
      }
   }

   public final synchronized boolean isEmpty() {
      return this.jobs.size == 0;
   }

   public final synchronized void close() {
      this.open = false;
      this.notifyAll();
   }

   public final synchronized boolean isClosed() {
      return !this.open;
   }
}
