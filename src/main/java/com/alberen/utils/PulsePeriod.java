/*
 * Counts frames within a single pulse. set_pluse starts a run, and update adds one per call while
 * the run is active and the update flag is set. just ends the run once the count reaches
 * frame_threshold times loop_time, then notifies the listener.
 */
package com.alberen.utils;

import com.nativecore.utils.LogDebug;

public class PulsePeriod {
    
    public interface pulse_listen
    {
        void onReset();
    }
    
    private static final String TAG = "PulsePeriod";
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUN = 1;
    private int m_state = STATE_IDLE;
    private int m_time = 0;
    /**
     * Not cleared by reset_end; it gates counting independently of the run state.
     */
    private boolean m_bIsUpdate = false;
    private int m_nCircle = 8;
    private int m_nLooper = 1;
    private pulse_listen m_listen = null;
    
    public PulsePeriod(int frame_threshold, int loop_time)
    {
        m_nCircle = frame_threshold;
        m_nLooper = loop_time;
    }

    public void setPulseCb(pulse_listen cb)
    {
        m_listen = cb;
    }

    
    
    private void reset_begin()
    {
        m_state = STATE_RUN;
        m_time = 0;
    }


    /**
     * onReset runs after the state is already idle, so the listener can start a new pulse from
     * within it.
     */
    private void reset_end()
    {
        m_state = STATE_IDLE;
        m_time = 0;
        if(m_listen != null)
            m_listen.onReset();
    }

    public boolean IsUpdateCache()
    {
        return m_bIsUpdate;
    }
    
    public void setIsUpdate(boolean bUpdate)
    {
        m_bIsUpdate = bUpdate;
    }

    public boolean is_running()
    {
        return (STATE_RUN == m_state);
    }
    /**
     * Returns 3 without restarting if a run is active; otherwise it starts a run with the count at
     * 0 and returns 0.
     */
    public int set_pluse()
    {
        int result = 0;
        do
        {
            if(STATE_RUN == m_state)
            {
                result = 3;
                LogDebug.i(TAG, "20170713 this state is run, return direct");
                break;
            }
            else
            {
                LogDebug.i(TAG, "20170713 reset_begin");
                reset_begin();

            }
            result = 0;
        }while(false);
        return result;
    }

    public void just()
    {
        // Example: a threshold of 8 with a loop of 1 ends the run on the first just() after eight
        // counted updates; a product of zero ends it on the first call.
        if((is_running())&&(m_time >= m_nCircle*m_nLooper))
        {
            LogDebug.i(TAG, "20170713 just time "+m_time+" reset ");
            reset_end();
        }
    }
    
    public int get_time()
    {
        return m_time;
    }
    
    public void update()
    {
        if((is_running())&&(m_bIsUpdate))
        {
            m_time++;
            LogDebug.i(TAG, "20170713 update time "+m_time);
        }
    }

    
}
