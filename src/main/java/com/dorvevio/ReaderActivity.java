/*
 * Reads the PDF named by the launching intent's data path into memory and opens it in a
 * horizontal-page viewer with three listeners attached. When loading finishes, the viewer listener
 * attaches the link-tap handler, then sets form field states and a text field value on page index
 * 0, logging each result. As pages are shown, the page listener logs their annotations and form
 * fields and gives each field of the four listed types its own tap listener; button fields also
 * get a drawable bitmap. Each pause saves the open document, and configuration changes refresh the
 * page layout.
 */
package com.dorvevio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.epapyrus.plugpdf.SimpleDocumentReader;
import com.epapyrus.plugpdf.SimpleDocumentReaderListener;
import com.epapyrus.plugpdf.SimpleReaderFactory;
import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotFactory;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.annotation.acroform.ButtonField;
import com.epapyrus.plugpdf.core.annotation.acroform.FieldEventListener;
import com.epapyrus.plugpdf.core.viewer.BaseDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.google.code.microlog4android.Level;
import com.logdog.LogDog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReaderActivity extends Activity {
    /**
     * Set by either open overload and null until then; it stays null when the file is empty or
     * reading it throws, which is why onConfigurationChanged and onPause check it.
     */
    SimpleDocumentReader mViewer;

    SimpleDocumentReaderListener mViewerListener = new SimpleDocumentReaderListener()
    {
        @Override
        public void onLoadFinish( DocumentState.OPEN state )
        {
            mViewer.setAnnotEventLisener( mAnnotEventListener );

            // Field states are changed before the text value is set; both calls find fields by
            // name on page index 0, so names missing from that page give no change.
            testSetFieldState();
            testSetFieldValue();
        }

        private void testMergeJob()
        {
            List<String> pathList = new ArrayList<String>();

            List<String> sourceList = new ArrayList<String>();
            for( String path : pathList )
                sourceList.add( Environment.getExternalStorageDirectory() + File.separator + path );
            PDFDocument.mergePdfFile( sourceList, Environment.getExternalStorageDirectory() + File.separator + "output.pdf" );
        }

        private void testSetFieldValue()
        {
            ReaderView readerView = mViewer.getReaderView();
            // Writes "TEST3" into the field and reads it back for the log; the new value is
            // written to the file by the save in onPause.
            readerView.setFieldValue( 0, "TextField1[0]", "TEST3" );
            LogDog.Print( Level.DEBUG, "test1 fieldValue: " + readerView.getFieldValue( 0, "TextField1[0]" ) );
        }
        private void testSetFieldState()
        {
            ReaderView readerView = mViewer.getReaderView();
            // test1 becomes read-only and test2 disabled, both states are logged, then test1 is
            // enabled again, so after load only test2 stays disabled.
            readerView.setFieldState( 0, "test1", BaseField.FieldState.READONLY );
            readerView.setFieldState( 0, "test2", BaseField.FieldState.DISABLE );
            LogDog.Print( Level.DEBUG, "test1 fieldState: " + readerView.getFieldState( 0, "test1" ) );
            LogDog.Print( Level.DEBUG, "test2 fieldState: " + readerView.getFieldState( 0, "test2" ) );
            readerView.setFieldState( 0, "test1", BaseField.FieldState.ENABLE );
            LogDog.Print( Level.DEBUG, "test1 fieldState: " + readerView.getFieldState( 0, "test1" ) );
        }
    };

    // link annotation을 클릭하면 호출된다.
    AnnotEventListener mAnnotEventListener = new AnnotEventListener()
    {
        @Override
        public boolean onTapUp( BaseAnnot annot )
        {
            // True marks the tap as handled; only LINK annotations return true, every other type
            // returns false.
            boolean ret = false;
            if( annot.getType().equals( "LINK" ) )
            {
                AnnotLink link = (AnnotLink)annot;
                String fullDest = link.getDestination();
                // The destination has the form "type:rest"; for example "GoTo:3" gives type "GoTo"
                // and page index 3.
                String destType = fullDest.split( ":" )[0];
                if( destType.equals( "GoTo" ) )
                {
                    int pageIdx = Integer.parseInt( fullDest.split( ":" )[1] );
                    mViewer.goToPage( pageIdx );
                }
                else if( destType.equals( "URI" ) )
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The limit of 2 splits only at the first colon, so "URI:scheme:rest" yields
                    // "scheme:rest" intact, while a plain split would cut the URI at its own
                    // colon.
                    Uri uri = Uri.parse(fullDest.split(":",2)[1]);
                    intent.setData(uri);
                    startActivity(intent);
                }
                // Links with any other destination type are still reported as handled, though
                // nothing is done for them.
                ret = true;
            }
            return ret;
        }

        @Override
        public boolean onLongPress( BaseAnnot annot ) { return false; }
    };

    // page가 화면이 들어오거나, 화면에서 나갈 때 호출된다.
    PageViewListener mPageViewListener = new PageViewListener()
    {
        @Override
        public void cachePageBitmap( int pageIdx, Bitmap pageBitmap ){}

        @Override
        public void onAnnotationList( int pageIdx, List<BaseAnnot> annotList )
        {
            // Logs each annotation's own page index next to the callback's, so the two can be
            // compared.
            LogDog.Print( Level.DEBUG, "onAnnotationList pageIdx : "+ pageIdx );

            for( BaseAnnot annot : annotList )
            {
                String pageIdxMsg = "pageIdx: " + annot.getPageIdx();
                String typeMsg = ", type: " + annot.getType();
                LogDog.Print( Level.DEBUG, "Annot Info - " + pageIdxMsg + typeMsg );
            }
        }

        @Override
        public void onFieldList( int pageIdx, List<BaseField> fieldList )
        {
            LogDog.Print( Level.DEBUG, "PageIdx: "+ pageIdx );

            // Each field is matched by its type string; types other than the four below get only
            // this log line and no listener.
            for( BaseField field : fieldList )
            {
                LogDog.Print( Level.DEBUG, "Acroform type: " + field.getType() );
                if( field.getType().equals( "TEXT_FIELD" ) )
                {
                    LogDog.Print( Level.DEBUG, "TEXT_FIELD uid: " + field.getUID() );
                    // Both callbacks return false, so neither the tap nor the focus change is
                    // reported as consumed.
                    field.setListener( new FieldEventListener()
                    {
                        @Override
                        public boolean onTapUp( BaseField field )
                        {
                            LogDog.Print( Level.DEBUG, "Acroform onTapUp type: " + field.getType() );
                            return false;
                        }
                        @Override
                        public boolean onFocusChange( BaseField field, boolean hasFocus )
                        {
                            return false;
                        }
                    } );
                }
                else if( field.getType().equals( "CHECK_BOX" ) )
                {
                    LogDog.Print( Level.DEBUG, "Acroform CHECK_BOX uid: " + field.getUID() );
                    field.setListener( new FieldEventListener()
                    {
                        @Override
                        public boolean onTapUp( BaseField field )
                        {
                            LogDog.Print( Level.DEBUG, "Acroform onTapUp type: " + field.getType() );
                            return false;
                        }
                        @Override
                        public boolean onFocusChange( BaseField field, boolean hasFocus )
                        {
                            return false;
                        }
                    } );
                }
                else if( field.getType().equals( "BUTTON" ) )
                {
                    // The cast relies on every field of type "BUTTON" being a ButtonField.
                    ButtonField btnField = (ButtonField)field;
                    // A new bitmap is decoded from the drawable on each field-list callback, once
                    // per button.
                    btnField.setBitmap( BitmapFactory.decodeResource( getResources(), R.drawable.btn_brightness_on ) );
                    LogDog.Print( Level.DEBUG, "Acroform BUTTON uid: " + field.getUID() );
                    field.setListener( new FieldEventListener()
                    {
                        @Override
                        public boolean onTapUp( BaseField field )
                        {
                            LogDog.Print( Level.DEBUG, "Acroform onTapUp type: " + field.getType() );
                            return false;
                        }
                        @Override
                        public boolean onFocusChange( BaseField field, boolean hasFocus )
                        {
                            return false;
                        }
                    } );
                }
                else if( field.getType().equals( "RADIO_BUTTON" ) )
                {
                    // Radio buttons also log their title.
                    LogDog.Print( Level.DEBUG, "Acroform RADIO_BUTTON uid: " + field.getUID() + " title: " + field.getTitle() );
                    field.setListener( new FieldEventListener()
                    {
                        @Override
                        public boolean onTapUp( BaseField field )
                        {
                            LogDog.Print( Level.DEBUG, "Acroform onTapUp type: " + field.getType() );
                            return false;
                        }
                        @Override
                        public boolean onFocusChange( BaseField field, boolean hasFocus )
                        {
                            return false;
                        }
                    } );
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // setting PlugPDF Library property.
        PropertyManager.setScrollFrictionCoef(1.0f);
        // Like the friction value, these are set before open creates the viewer.
        PropertyManager.setScrollVelocityCoef(1.0f);
        PropertyManager.setPreviewQualityCoef(1.5);

        // getData() must be non-null and its path must name a readable local file.
        String fileName = getIntent().getData().getPath();
        try
        {
            InputStream is = new FileInputStream( fileName );
            // available() is used as the file size; a zero-length file skips open, leaving mViewer
            // null.
            int size = is.available();
            if ( size > 0 )
            {
                byte[] fileData = new byte[ size ];
                // The whole file is read into the buffer in one call before being passed to open.
                is.read( fileData );
                this.open( fileData );
            }
            is.close();
        }
        catch( Exception e ){}
        // Runs after the load attempt, so the logged heap includes the file buffer.
        printHeapState();
    }

    private void registerCustomAnnots()
    {
        // Maps annotation type names to class names under one package prefix; for example "INK"
        // maps to prefix + "CustomInk".
        String prefix = "com.epapyrus.plugpdf.sample.annot.";
        AnnotFactory factory = AnnotFactory.instance();
        factory.registerAnnotClassName( "INK", prefix + "CustomInk" );
        factory.registerAnnotClassName( "NOTE", prefix + "CustomNote" );
        factory.registerAnnotClassName( "LINK", prefix + "CustomLink" );
    }

    protected void open( byte[] data )
    {
        mViewer = SimpleReaderFactory.createSimpleViewer( this, mViewerListener );
        // The page listener is attached before openData, so it is in place when pages load.
        mViewer.setPageViewListener( mPageViewListener );
        mViewer.openData(data, data.length, "" );
        mViewer.setTitle("");
        // Display mode is set after the data is opened.
        mViewer.setPageDisplayMode( BaseDisplay.PageDisplayMode.HORIZONTAL );
    }

    protected void open( String path )
    {
        // This overload attaches no page listener and keeps the default display mode, but it
        // enables the annotation menu.
        mViewer = SimpleReaderFactory.createSimpleViewer( this, mViewerListener );

        mViewer.openFile(path, "" );
        mViewer.enableAnnotationMenu(true);
        mViewer.setTitle("Sample");
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        // Skipped when no document was opened.
        if( mViewer != null )
            mViewer.refreshLayout();	// refresh page layout
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saves the document, including the form values set on load, on every pause. Nothing is
        // saved when no document was opened, as for an empty or unreadable file.
        if( mViewer == null )
            return;
        ReaderView readerView = mViewer.getReaderView();
        readerView.save();
    }

    @Override
    protected void onStop()
    {
        // Adds nothing beyond the base behaviour.
        super.onStop();
    }

    private void printHeapState()
    {
        long maxMem = Runtime.getRuntime().maxMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        long freeMem = Runtime.getRuntime().freeMemory();
        // Used heap is total minus free; for example, total 64 MB with free 24 MB logs 40 MB
        // allocated.
        long allocMem = totalMem - freeMem;

        LogDog.Print( Level.DEBUG, "Heap - max: " + maxMem + ", total: " + totalMem + ", free: " + freeMem + ", alloc: " + allocMem );
    }
}
