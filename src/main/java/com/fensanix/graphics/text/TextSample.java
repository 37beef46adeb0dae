/*
 * Swing demo that builds a sample section of titled, nested paragraphs. It shows the section's
 * HTML in an editor pane and its element structure in a tree beside it. The frame, pane and tree
 * live in static fields that main fills before any button handler can run, and every handler reads
 * them. The section buttons build a fresh document on each click. The paragraph and character
 * buttons instead reformat the section last stored as the tree root and then rebuild the tree from
 * it. After each change the pane is cleared and reloaded with the section's HTML.
 */
package com.fensanix.graphics.text;

import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FontFormatParseException;
import com.fensanix.graphics.FormatPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class TextSample
{
    
    public static void main( String[] args ) 
    {
        try {
            // Each failure is printed and startup continues with the default look and feel.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
        
        frame = new JFrame( "Text Sample" );
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        // Starts as an empty HTML pane; its content type stays text/html, so the Format buttons
        // can load HTML without setting the type again.
        pane  = createPane( "text/html", "" );
        
        JScrollPane paneScroll = new JScrollPane( pane );
        tree = new DocumentTree();
        JPanel treeBase = new JPanel( new BorderLayout() );
        treeBase.add( tree );
        JScrollPane treeScroll = new JScrollPane( treeBase );
        // Tree on the left and rendered document on the right, each in its own scroll pane.
        JSplitPane  sp = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, treeScroll, paneScroll ); 
        
        frame.getContentPane().add( sp, BorderLayout.CENTER );
        frame.getContentPane().add( getButtons(), BorderLayout.SOUTH );
        frame.setSize( 600, 800 );
        frame.show();
    }
    
    
    static TextSection createSection()
    {
        Paragraph p1 = new Paragraph( sampleParagraph1 );
        p1.setAlignment( Paragraph.RIGHT );
        // Titles are appended after the text, so each is its paragraph's last child, yet Paragraph
        // still finds the title and renders it first.
        p1.addElement( new Title( "Paragraph 1 [right]" ) );
        
        Paragraph p2 = new Paragraph( sampleParagraph2 );
        p2.setAlignment( Paragraph.CENTER );
        p2.addElement( new Title( "Paragraph 2 [center]" ) );
        
        Paragraph p3 = new Paragraph( sampleParagraph3 );
        p3.setAlignment( Paragraph.JUSTIFY );
        p3.addElement( new Title( "Paragraph 3 [justify]" ) );
        
        Paragraph p4 = new Paragraph( sampleParagraph4 );
        p4.addElement( new Title( "Paragraph 4 [default]" ) ); // default is LEFT.
                
        // Builds the nesting p2 > p3 > p4, so p3 appears as a blockquote inside p2 and p4 as a
        // blockquote inside p3.
        p2.addElement( p3 );
        p3.addElement( p4 );
        
        TextSection section = new TextSection();
        section.addElement( new Title( "Creating Documents with DocBook" ) );
        section.addElement( p1 );
        section.addElement( p2 );
        // The section format is set last, once every element has been added; getFontFormat gives
        // null if its description does not parse.
        section.setFontFormat( getFontFormat( "Garamond", 12, false ) );
        
        return section;
    }
    
    
    static JPanel getButtons()
    {
        JPanel buttons = new JPanel();
        
        JButton button = new JButton( "Create Section(html)" ); 
        buttons.add( button );
        button.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Clearing first drops the old document before the content type is set again and
                // the new HTML is loaded.
                pane.setText( "" );
                TextSection section = createSection();
                pane.setContentType( "text/html" );
                pane.setText( section.getHtmlText() );
                // Storing the section as the tree root is what the paragraph and character buttons
                // later read back.
                tree.setDocument( section );
                frame.setTitle( "Section Title: " + section.getTitle().getText() );
                ((DefaultTreeModel)tree.getModel()).nodeChanged( (TreeNode)tree.getModel().getRoot() );
            }} 
        );
        
        button = new JButton( "View Source" );
        buttons.add( button );
        button.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent e ) {
                JDialog dialog = new JDialog( frame );
                JPanel panel = new JPanel( new BorderLayout() );
                // Shows the pane's current text, which the editor pane writes back out from its
                // parsed document, as plain text in a separate dialog.
                JEditorPane sourcePane = createPane( "text/plain", 
                       pane.getText() );
                sourcePane.setFont( new Font( "Verdana", Font.PLAIN, 12 ) );
                panel.add( new JScrollPane( sourcePane ) );
                dialog.getContentPane().add( panel );
                dialog.setSize( 600, 700 );
                dialog.show();
            }} );
        
        button = new JButton( "Format Section" );
        buttons.add( button );
        button.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                pane.setText( "" );
                // A new section is built, so formatting applied earlier by the paragraph or
                // character buttons is discarded.
                TextSection section = createSection();
                section.setFontFormat( getFontFormat( "Verdana", 12, false ) );
                pane.setText( section.getHtmlText() );
                tree.setDocument( section );
            }} 
        );
        
        button = new JButton( "Format Paragraph" );
        buttons.add( button );
        button.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                pane.setText( "" );
                // The section is read back from the tree root. Before a section button has run,
                // the root holds the string "Empty" and nothing is formatted.
                Object rootObject = ((DefaultMutableTreeNode)tree.getModel().getRoot()).getUserObject();
                if ( !(rootObject instanceof TextSection) ){
                    return;
                }
                TextSection section = (TextSection)rootObject;
                // Takes the first entry of the section's paragraph list. Its setFontFormat is
                // AbstractElement's, which stores the format and calls setFontFormat on every
                // direct child, and each child paragraph passes it on in turn, so nested
                // paragraphs are reformatted too.
                Paragraph p = (Paragraph)section.getParagraphs().get( 0 );
                p.setFontFormat( getFontFormat( "Comic Sans MS", 14, false ) );
                pane.setText( section.getHtmlText() );
                tree.setDocument( section );
            }} );
        
        button = new JButton( "Format Characters" );
        buttons.add( button );
        button.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                pane.setText( "" );
                final FontFormat fontFormat = getFontFormat( "Times New Roman", 14, true );
                Object rootObject = ((DefaultMutableTreeNode)tree.getModel().getRoot()).getUserObject();
                if ( !(rootObject instanceof TextSection) ){
                    return;
                }
                TextSection section = (TextSection)rootObject;
                
                // Entries are cast to CharacterElement and reformatted in place, and the section
                // is then rendered again from those same objects.
                List characters = section.getCharacters();
                // Covers indexes 240 through 1499, 1260 characters in all. Each gets the 14-point
                // italic format, and Paragraph.getHtmlText wraps every character whose canonical
                // description differs from its paragraph's in its own font tags.
                for ( int i= 240; i<1500; i++ ){
                    ((CharacterElement)characters.get( i )).setFontFormat( fontFormat );
                }
                
                pane.setText( section.getHtmlText() );
                tree.setDocument( section );
            }} 
        );        
        
        return buttons;
    }
    
    
    static FontFormat getFontFormat( final String family, final int size, 
            final boolean isItalic )
    {
        // The description is built from the size, a weight of 400, the family, black as an RGB
        // value, the italic flag and two false flags. FormatPool then parses it back into a
        // FontFormat.
        String canonical = FontFormat.getCanonicalDescription( size, 
                400, family, Color.BLACK.getRGB(), isItalic,
                false, false );
        FontFormat font = null;
        try {
            // A FontFormatParseException is ignored, leaving null as the result.
            font = FormatPool.parseFontFormat( canonical );
        } catch (FontFormatParseException e) {
        }
        return font;
    }
    
    
    static JEditorPane createPane( final String type, final String text )
    {
        return new JEditorPane( type, text ) {
            protected void paintComponent( Graphics g ) 
            {
                // Antialiasing is switched on before every paint; setRenderingHints replaces the
                // graphics object's existing hints with this one-entry map.
                Map map = new HashMap();
                map.put( 
                        RenderingHints.KEY_ANTIALIASING, 
                        RenderingHints.VALUE_ANTIALIAS_ON ); 
                ((Graphics2D)g).setRenderingHints( map );
                super.paintComponent( g );   
            }
        };
    }
    
    
    /**
     * Wraps one CharacterElement; the tree labels the node with the element's toString, which is
     * the character in angle brackets.
     */
    static class TextElementNode extends DefaultMutableTreeNode
    {
        TextElementNode( Object obj )
        {
            super( obj );
        }
    }
    
    
    static class TitleNode extends DefaultMutableTreeNode
    {
        TitleNode( Object obj )
        {
            super( obj );
        }    
    }
    
    
    /**
     * Builds its subtree eagerly: the constructor calls init, which adds the nodes produced by
     * children() as real children. Each nested ParagraphNode does the same for its own paragraph.
     */
    static class ParagraphNode extends DefaultMutableTreeNode
    {
        
        ParagraphNode( Object obj )
        {
            super( obj );
            init();
        }
        
        void init()
        {
            Enumeration iterator = children();
            while ( iterator.hasMoreElements() ){
                add( (MutableTreeNode)iterator.nextElement() );
            }
        }
        
        
        /**
         * Overrides the inherited children() to create new nodes from the paragraph on each call
         * instead of returning the stored ones. Titles and nested paragraphs come first, in child
         * order. All characters are grouped under one node labelled with their count, which is
         * added last and left out when there are none.
         */
        public Enumeration children()
        {
            Paragraph paragraph = (Paragraph)getUserObject();
            Iterator iterator = paragraph.iterator();
            ArrayList list = new ArrayList();
            DefaultMutableTreeNode characters = new DefaultMutableTreeNode( "CharacterElements" );
            if ( iterator != null ){
                while ( iterator.hasNext() ){
                    Element elem = (Element)iterator.next();
                    if ( elem instanceof Title ){
                        list.add( new TitleNode( elem ) );
                    } else if ( elem instanceof Paragraph ){
                        list.add( new ParagraphNode( elem ) );
                    } else if ( elem instanceof CharacterElement ){
                        characters.add( new TextElementNode( elem ) );
                    }                
                }
                if ( characters.getChildCount() > 0 ){
                    // For a paragraph of 400 characters the label reads CharacterElements (400).
                    characters.setUserObject( "CharacterElements (" + characters.getChildCount() + ")" );
                    list.add( characters );
                }
            }
            return Collections.enumeration( list );
        }
    }
    
    
    /**
     * Builds the top level the same way as ParagraphNode, but lists only the section's titles and
     * paragraphs; any other element type gets no node.
     */
    static class DocumentNode extends DefaultMutableTreeNode
    {
        DocumentNode( TextSection doc )
        {
            super( doc );
            init();
        }
        
        void init()
        {
            Enumeration iterator = children();
            while ( iterator.hasMoreElements() ){
                add( (MutableTreeNode)iterator.nextElement() );
            }
        }
        
        
        public Enumeration children()
        {
            TextSection doc = (TextSection)getUserObject();
            Iterator iterator = doc.iterator();
            ArrayList list = new ArrayList();
            if ( iterator != null ){
                while ( iterator.hasNext() ){
                    Element elem = (Element)iterator.next();
                    if ( elem instanceof Title ){
                        list.add( new TitleNode( elem ) );
                    } else if ( elem instanceof Paragraph ){
                        list.add( new ParagraphNode( elem ) );
                    }                
                }
            }
            return Collections.enumeration( list );
        }
    }
    
    
    static class DocumentTree extends JTree
    {
        DocumentTree()
        {
            // Starts with a plain string root and no children until setDocument is called.
            super( new DefaultMutableTreeNode( "Empty" ) );
        }
        
        
        void setDocument( TextSection doc )
        {
            DefaultTreeModel treeModel = (DefaultTreeModel)getModel(); 
            // Each call builds a whole new node tree from the section and swaps the root, so the
            // tree reflects the section as it is at the time of the call.
            DefaultMutableTreeNode root = new DocumentNode( doc );
            treeModel.setRoot( root );            
        }
    }
    
    
    /**
     * Shared between main, which assigns them, and the button handlers, which read them.
     */
    static JEditorPane pane;
    static JFrame frame;
    static DocumentTree tree;
    static JToolBar toolbar;
    
    
    /**
     * Sample texts for p1 to p4 in createSection; each character becomes one CharacterElement.
     */
    static String sampleParagraph1 = "This chapter explains in concrete, "
        + "practical terms how to make DocBook documents. It's an overview "
        + "of all the kinds of markup that are possible in DocBook "
        + "documents. It explains how to create several kinds of DocBook "
        + "documents: books, sets of books, chapters, articles, and "
        + "reference manual entries. The idea is to give you enough "
        + "basic information to actually start writing. The information "
        + "here is intentionally skeletal; you can find 'the details' "
        + "in the reference section of this book.";
    
    static String sampleParagraph2 = "SGML documents begin with an optional SGML Declaration. " +
    		"The declaration can precede the document instance, but generally it is " +
    		"stored in a separate file that is associated with the DTD. The SGML " +
    		"Declaration is a grab bag of SGML defaults. DocBook includes an SGML " +
    		"Declaration that is appropriate for most DocBook documents, so we " +
    		"won't go into a lot of detail here about the SGML Declaration.";
    
    static String sampleParagraph3 = "The introduction of XML has added some small complications " +
    		"to system identifiers. In SGML, a system identifier generally points " +
    		"to a single, local version of a file using local system conventions. " +
    		"In XML, it must point with a Uniform Resource Indicator (URI). The " +
    		"most common URI today is the Uniform Resource Locator (URL), which " +
    		"is familiar to anyone who browses the Web. URLs are a lot like SGML " +
    		"system identifiers, because they generally point to a single version " +
    		"of a file on a particular machine. In the future, Uniform Resource " +
    		"Names (URN), another form of URI, will allow XML system identifiers " +
    		"to have the abstract characteristics of public identifiers.";
    
    static String sampleParagraph4 = "DocBook contains markup for the usual variety of front- " +
    		"and backmatter necessary for books and articles: indexes, glossaries, " +
    		"bibliographies, and tables of contents. In many cases, these components " +
    		"are generated automatically, at least in part, from your document by an " +
    		"external processor, but you can create them by hand, and in either case, " +
    		"store them in DocBook.Some forms of backmatter, like indexes and glossaries, " +
    		"usually require additional markup in the document to make generation by an " +
    		"application possible. Bibliographies are usually composed by hand like the " +
    		"rest of your text, unless you are automatically selecting bibliographic " +
    		"entries out of some larger database. Our principal concern here is to " +
    		"acquaint you with the kind of markup you need to include in your documents " +
    		"if you want to construct these components.Frontmatter, like the table of " +
    		"contents, is almost always generated automatically from the text of a " +
    		"document by the processing application. If you need information about how " +
    		"to mark up a table of contents in DocBook, please consult the reference page for ToC.";
}
