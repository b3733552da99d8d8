/*
 * Timer callback that runs the phone's post-start work once, then applies a display name change
 * that was deferred until that point.
 */
package quarivia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	class InitTimerListener implements ActionListener 
        {
            private QuariVia phone;
            
            InitTimerListener(QuariVia phone)
            {
                this.phone = phone;
            }
            
            public void actionPerformed(ActionEvent e)
            {
                if (phone.inittimerdone > 2)
                    return;
                // Set before AfterStart is called, so every later tick returns at the guard above,
                // even if AfterStart throws.
                phone.inittimerdone = 3;
                phone.AfterStart(false);
                
                if (phone != null)
                {
                    if (phone.common.displayNamePending)
                    {
                        phone.common.displayNamePending = false;
                        phone.checkdisplayname();
                    }
                }
            }
        }
