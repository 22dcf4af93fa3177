package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stand-in for the installer host's standard dialog: a modal AWT dialog with no owner that shows
 * a title, a heading and a wrapped message, with a default button and a cancel button.
 */
public class ZGStandardDialog extends Dialog
{
    private final Button defaultButton = new Button( "OK" );
    private final Button cancelButton = new Button( "Cancel" );
    private int lastButtonPressed = 0;

    public ZGStandardDialog( String title, String text, String message ) {
        super( (Frame)null, title );
        Label heading = new Label( text );
        heading.setFont( new Font( Font.DIALOG, Font.BOLD, 14 ) );
        TextArea body = new TextArea( message, 8, 50, TextArea.SCROLLBARS_VERTICAL_ONLY );
        body.setEditable( false );
        Panel buttons = new Panel( new FlowLayout( FlowLayout.RIGHT ) );
        buttons.add( cancelButton );
        buttons.add( defaultButton );
        add( heading, BorderLayout.NORTH );
        add( body, BorderLayout.CENTER );
        add( buttons, BorderLayout.SOUTH );
        defaultButton.addActionListener( e -> close( 1 ) );
        cancelButton.addActionListener( e -> close( 2 ) );
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                close( 0 );
            }
        } );
        pack();
        setLocationRelativeTo( null );
    }

    private void close( int button ) {
        lastButtonPressed = button;
        dispose();
    }

    public void setDefaultButtonLabel( String label ) {
        defaultButton.setLabel( label );
    }

    public void setCancelButtonLabel( String label ) {
        cancelButton.setLabel( label );
    }

    public void setCancelButtonVisible( boolean visible ) {
        cancelButton.setVisible( visible );
    }

    /** The stand-in shows every alert level alike. */
    public void setAlertLevel( int level ) {
    }

    /** 1 after the default button, 2 after the cancel button, 0 when closed otherwise. */
    public int getLastButtonPressed() {
        return lastButtonPressed;
    }
}
