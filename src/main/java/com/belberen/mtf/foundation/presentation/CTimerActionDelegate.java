package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.foundation.collections.SUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A central class to manage / maintain / invoke timer actions.
 * 
 * @see ITimerActionPerformed
 * @see IForm
 * @see CFormBase
 */
public class CTimerActionDelegate implements ITimerActionPerformed
{
    /* define logging handler */
    private static final Logger log = Logger.getLogger(CTimerActionDelegate.class);

    /*
     * A set of all added TimerActionSets. We use LinkedHashSet to maintain the
     * order of insertion. This way, the timer actions will be invoked in the
     * order of insertion.
     */
    private Set<ITimerAction> setOfTimerActions = new LinkedHashSet<>();

    /**
     * Adds the specified ITimerAction to the collection of TimerAction to be
     * maintained by this delegate
     * 
     * @param _timerAction
     *            the TimerSet to be added to the collection
     * 
     * @exception XInvalidArg
     *                    - Thrown whenever a null Timer Action is specified
     * @exception XInvalidRequest
     *                    - Specified Timer Action already exists
     */
    @Override
    public void addTimerAction(ITimerAction _timerAction)
            throws XInvalidArg,
                XInvalidRequest
    {
        /* Check parameters for validity */
        if (_timerAction == null)
        {
            throw new XInvalidArg("Timer Action may not be null");
        }

        /* Otherwise, add to the collection of timer sets for the current form */
        synchronized(setOfTimerActions)
        {
            // The check and the add share one lock, so two threads cannot both add the same
            // action. Duplicates are judged by the action's equals and hashCode.
            if (setOfTimerActions.contains(_timerAction))
            {
                throw new XInvalidRequest("Unable to add duplicate Timer Action");
            }

            setOfTimerActions.add(_timerAction);
            
            log.debug("Added new Timer Action: " + _timerAction.toString());
        }

    }

    
    /**
     * Refreshes Start Time of activity based timers based on the last activity time
     * 
     * If updateAllTimers is true, Start Time will be refreshed for all optional and
     * mandatory timers. 
     * 
     * @param _frm
     *            The reference to the form to be searched...
     * 
     * @param updateAllTimers
     *            If true, Start Time will be refreshed for all timers              
     */
    public void updateTimerActivityTimes(IForm _frm,
                                         boolean updateAllTimers)
    {
        /* 
         *  The timer checks have been modified to take in the Form 
         *  Reference as well. This has to be specified by the caller    
         */
        if (_frm == null)
        {
            /*
             * We could throw Missing Object, but let's be a little forgiving
             * and just return.
             */
            return;
        }
        
        // This loop walks the list from getTimerActions, not the live set, so an add or remove
        // during the loop does not break it. An action removed meanwhile may still be seen once in
        // this pass.
        List<ITimerAction> lstOfTimerActions = getTimerActions();
        Iterator<ITimerAction> iTimerActions = lstOfTimerActions.iterator();

        while (iTimerActions.hasNext())
        {
          ITimerAction timerAction = iTimerActions.next();

          try 
          {  
            // With updateAllTimers false, only enabled timers are refreshed. Timers that are not
            // activity-type are never refreshed, whatever the flag.
            if ((updateAllTimers || timerAction.isEnabled()) &&
                timerAction.isInActivityType())
            {
              /* refresh start time for this timer */    
              timerAction.setStartTime(System.currentTimeMillis());
            }

          }
          catch (MtfInterruptedException e) {
            // Do not catch MtfInterruptedException
            throw e;
          }
          catch (Exception ex)
          {
              // A failing action is logged and skipped so the rest still get refreshed. Only
              // MtfInterruptedException leaves the loop.
              log.warn("Unable to update the Start time " 
                  + "for Timer Action: "
                  + timerAction.toString(), ex);
          }
        }
    }

    /**
     * Runs every enabled, non-suspended action in insertion order; runTimer decides whether each
     * is due. A null form is logged and ignored. MtfInterruptedException or XFormAlreadyOnStack
     * stops the loop, and the remaining actions wait for the next check.
     */
    public void checkTimer(IForm _frm)
        throws Exception
    {
        /* 
         *  The timer checks have been modified to take in the Form 
         *  Reference as well. This has to be specified by the caller    
         */
        if (_frm == null)
        {
            /*
             * We could throw Missing Object, but let's be a little forgiving
             * and just log this fact. 
             */
            log.debug("CheckTimer was passed in a null form... returning back");
            
            return;
        }
        
        List<ITimerAction> lstOfTimerActions = getTimerActions();
        Iterator<ITimerAction> iTimerActions = lstOfTimerActions.iterator();

        while (iTimerActions.hasNext())
        {
          ITimerAction timerAction = iTimerActions.next();

          try 
          {  
            if (timerAction.isEnabled() &&
                !timerAction.isSuspended())
            {
              /* run a particular timer */    
              runTimer(_frm, timerAction);
            }

          }
          catch (MtfInterruptedException e) {
            // Do not catch MtfInterruptedException
            throw e;
          }
          catch (Exception ex)
          {
            // runTimer already rethrows this from onTimer. This catch also covers the isEnabled
            // and isSuspended calls.
            if (ex instanceof XFormAlreadyOnStack)
            {
              throw (XFormAlreadyOnStack)ex;
            }
    
              log.warn("Exception occurred while " 
                  + "invoking onTimer Action: "
                  + timerAction.toString(), ex);
          }
        }
    }

    /**
     * Returns a List of all the TimerActionSets that are managed by the
     * delegate.
     * 
     * @return a List of ITimerAction 
     * 
     * @exception none
     * 
     */
    @Override
    public List<ITimerAction> getTimerActions()
    {
        /*
         * When iterating through timer actions, you wish to see a "snapshot" of
         * the timer actions.. If the timer actions are being changed in the
         * mean while, then iterating through them will cause a
         * ConcurrentModificationException.. This is a cheap and clean way to
         * get around this problem.. Typically, timer actions are few and
         * infrequested. However, to maintain the speed of insertion during
         * normal activity as well as the management of timers, we use a linked
         * hash set instead of a concurrent hash set
         */
        synchronized(setOfTimerActions)
        {
            // Built under the lock that add and remove use, so the list reflects one consistent
            // state of the set.
            return SUtil.newArrayList(setOfTimerActions);
        }
    }

    /**
     * Removes the specified ITimerAction to the collection of TimerAction to be
     * maintained by this delegate
     * 
     * @param _timerAction
     *            the TimerAction to be removed from the collection
     * 
     * @exception XInvalidArg
     *                    - Thrown whenever a null Timer Action is specified
     * 
     * @exception XInvalidRequest
     *                    - Specified Timer Action does not exist
     */
    @Override
    public void removeTimerAction(ITimerAction _timerAction)
        throws XInvalidArg,
            XInvalidRequest
    {
        /* Check parameters for validity */
        if (_timerAction == null)
        {
            throw new XInvalidArg("Timer Action may not be null");
        }

        /* Otherwise, remove from the collection of timer sets 
         * for the current form */
        synchronized(setOfTimerActions)
        {
            // Check and remove share one lock, so two concurrent removes of the same action cannot
            // both succeed.
            if (!setOfTimerActions.contains(_timerAction))
            {
                throw new XInvalidRequest("Unable to remove " +
                			"non-existent Timer Action");
            }
    
            setOfTimerActions.remove(_timerAction);

            log.debug("Removed Timer Action: " + _timerAction.toString());
        }
    }

    /**
     * Fires the action once its duration has passed since its start time. Null or disabled actions
     * are ignored. Suspension is not checked here, only in checkTimer.
     */
    public void runTimer(IForm _frm,
                         ITimerAction action)
        throws Exception
    {
        if (action == null || !action.isEnabled())
        {
            return;
        }

        // Example: start 10000 and duration 5000 fire on any check at or after 15000. A duration
        // of zero or less fires on every check.
        if (System.currentTimeMillis() - action.getStartTime() 
            >= action.getTimerDuration())
        {
            try
            {    
                log.debug("<<TimerAction>> Starting Timer Action ");
                
                // The start time is reset before onTimer runs, so the next interval counts from
                // the firing. An onTimer that throws still waits a full duration before it runs
                // again.
                action.setStartTime(System.currentTimeMillis());
                action.onTimer(_frm);
            }
            catch (MtfInterruptedException e) 
            {
              // Do not catch MtfInterruptedException
              throw e;
            }
            catch (Exception ex)
            {
                // Only XFormAlreadyOnStack and MtfInterruptedException leave here. Every other
                // exception from onTimer is logged and not rethrown.
                if (ex instanceof XFormAlreadyOnStack)
                    throw (XFormAlreadyOnStack)ex;

                /* all other exceptions are logged and otherwise ignored */
                log.warn("Exception occurred while " 
                    + "invoking onTimer Action: "
                    + action.toString(), ex);
            }
        }
    }

    /** 
     * Suspend all timer actions associated with the specified form 
     * 
     * @param _frm
     *            the form whose timer actions need to be suspended
     */
    public void suspendAll(IForm _frm)
    {
      // The form is only checked for null: every registered action is suspended, whatever form it
      // belongs to.
      if (_frm == null)
      {
          /*
           * We could throw Missing Object, but let's be a little forgiving
           * and just log this fact. 
           */
          log.debug("CheckTimer was passed in a null form... returning back");
          
          return;
      }

      List<ITimerAction> lstOfTimerActions = getTimerActions();
      Iterator<ITimerAction> iTimerActions = lstOfTimerActions.iterator();

      while (iTimerActions.hasNext())
      {
        ITimerAction timerAction = iTimerActions.next();
        try 
        {
          timerAction.setSuspended(true);
        }
        catch (MtfInterruptedException e) 
        {
          // Do not catch MtfInterruptedException
          throw e;
        }
        catch (Exception ex)
        {
            log.warn("Unable to suspend Timer Action " 
                + timerAction.toString(), 
                ex);
        }
      }
    }

    /** 
     * Resume all timer actions associated with the specified form 
     * 
     * @param _frm
     *            the form whose timer actions need resuming
     */
    public void resumeAll(IForm _frm)
    {
      // The form is only checked for null: every registered action is resumed, whatever form it
      // belongs to.
      if (_frm == null)
      {
          /*
           * We could throw Missing Object, but let's be a little forgiving
           * and just log this fact. 
           */
          log.debug("CheckTimer was passed in a null form... returning back");
          
          return;
      }

      List<ITimerAction> lstOfTimerActions = getTimerActions();
      Iterator<ITimerAction> iTimerActions = lstOfTimerActions.iterator();

      while (iTimerActions.hasNext())
      {
        ITimerAction timerAction = iTimerActions.next();
        try 
        {
          timerAction.setSuspended(false);
        }
        catch (MtfInterruptedException e) 
        {
          // Do not catch MtfInterruptedException
          throw e;
        }
        catch (Exception ex)
        {
            log.warn("Unable to suspend Timer Action " 
                + timerAction.toString(), 
                ex);
        }
      }
    }
}
