/*
 * Runs a modal Swing dialog that shows the progress of a three-stage DNIe check (reader, smart
 * card, PKI) as icons. On failure it also shows a short error message and instructions for fixing
 * it. launchSwing builds the dialog, registers it as an observer of the shared static
 * ValidationService, starts a ToolValidationTask on its own thread, and then shows the dialog,
 * which blocks until it is disposed; main then exits the JVM. update turns each ValidationStep
 * into an icon change, and an error step enlarges the dialog and reveals the retry and copy
 * buttons. retry restores the small layout and starts a ToolValidationRetryTask.
 */
package pe.gob.cytabex.dnie.validator.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pe.gob.cytabex.dnie.validator.task.ValidationService;
import pe.gob.cytabex.dnie.validator.task.ValidationStep;
import pe.gob.cytabex.dnie.validator.util.ErrorReporter;
import pe.gob.cytabex.dnie.validator.util.OsDetector;

/**
 * Interfaz gráfica de la herramienta de validación del DNIe. .
 */
public class DnieValidatorTool extends JDialog implements Observer {

	// Para el manejo de los mensajes
    public static final Logger logger = Logger.getLogger("global");
    
    // Tamaño inicial del dialog
    public static final int DIALOG_WIDTH = 500;
    /**
     * Starting size, applied after pack in launchSwing and restored by retry.
     */
    public static final int DIALOG_HEIGHT = 280;
    
    // Tamaño del dialog con mensaje
    public static final int DIALOG_WIDTH_FOR_ERRORS = 640;
    /**
     * Larger size used by showError so the message and instruction areas have room.
     */
    public static final int DIALOG_HEIGHT_FOR_ERRORS = 500;        

	// Para la validacion del DNIe
    static final ValidationService validator = new ValidationService();

    private JPanel mainPanel;
    private JButton retryButton;
    private JButton closeButton;
    private JCheckBox verboseCheckBox;
    /**
     * Holds the short error message; both copy buttons take their text from this area only.
     */
    private JTextArea resultArea;
    private JButton copyResultsButton;
    private JButton copyFormattedButton;
    private JLabel logoLabel;
    private JPanel resultsPanel;    
    private JLabel readerIconLabel;
    private JLabel smartCardIconLabel;
    private JLabel pkiIconLabel;
    /**
     * Holds the multi-line instructions text obtained from ErrorReporter.getInstructions.
     */
    private JTextArea errorArea;
    private JEditorPane detailPane;

    /**
     * Byte buffer with an initial capacity of 1024, handed out by getOutBuffer.
     */
    private ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(1024);

    /**
     * Construye la herramienta de validación del DNIe y registra manejadores de
     * eventos.
     */
    public DnieValidatorTool() {
        // Must run first: it creates mainPanel and every button the following lines dereference,
        // so moving it later would throw NullPointerException.
        buildLayout();

        setContentPane(mainPanel);
        // Being modal makes setVisible(true) in launchSwing block until the dialog is disposed,
        // which is why main reaches System.exit only after closing.
        setModal(true);

        // Pressing Enter in the dialog activates the retry button.
        getRootPane().setDefaultButton(retryButton);

        retryButton.addActionListener(new RetryAction(this));

        closeButton.addActionListener(new ToolCloseActionListener(this));

        // The window's close button does nothing by itself; closing is handled by
        // ToolWindowClosingListener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Closing the window through the title bar is routed to this listener, since the default
        // close operation does nothing.
        addWindowListener(new ToolWindowClosingListener(this));

        // Escape pressed while any component inside mainPanel has focus is routed to
        // ToolStopListener.
        mainPanel.registerKeyboardAction(
                new ToolStopListener(this),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        copyResultsButton.addActionListener(new CopyResultsActionListener(this));
        copyFormattedButton.addActionListener(new CopyFormattedActionListener(this));
        // Clicking the logo image is handled by AboutMouseListener.
        logoLabel.addMouseListener(new AboutMouseListener(this));
        
    }

    /**
     * Muestra la interfaz gráfica e inicia la validación.
     *
     * @param args argumentos de la línea de comandos
     */
    public static void launchSwing(String[] args) {
    	        
        // Poner el look and feel del SO
        try {
            // If the system look and feel cannot be set, the error is only printed and the dialog
            // is built with the default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        DnieValidatorTool dialog = new DnieValidatorTool();

        // pack lays out the components, and the fixed size set just after overrides the packed
        // preferred size.
        dialog.pack();
        dialog.setResizable(false);
        dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        // Passing null centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        dialog.setTitle("ORGANIZACION - Herramienta de Validación del DNIe");
        dialog.setBackground(Color.white);
        dialog.getContentPane().setBackground(Color.white);
                
        // The recursion also whitens nested JPanels, which setting the content pane background
        // alone would not reach.
        setPanelColor(dialog.getContentPane() , Color.white);
        
        // Registration happens before the validation thread starts, so notifications sent early in
        // the run still reach update.
        validator.addObserver(dialog);

        // Validation runs on its own thread because the next call blocks this thread until the
        // modal dialog is closed.
        new Thread(new ToolValidationTask(dialog)).start();

        // Mostrar el dialog
        dialog.setVisible(true);
    }

    /**
     * @param args argumentos de la línea de comandos
     */
    public static void main(String[] args) {

    	// Any platform other than Windows gets a Yes/No prompt, and any answer except Yes,
    	// including closing the prompt, returns without launching.
    	switch (OsDetector.detect()) {
			case WINDOWS:
				break;
			default:
				if (JOptionPane
						.showConfirmDialog(
								null,
								"Por el momento sólo el sistema operativo Windows está soportado.\r\n¿Desea continuar de todas formas?",
								"Sistema operativo no soportado",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
					return;
				}
				break;
    	}

    	// Logging is set up before the GUI so that update can log to it.
    	pe.gob.cytabex.app.DefaultApplication.getInstance().initLogging();

    	// Blocks until the modal dialog is disposed.
    	DnieValidatorTool.launchSwing(args);

        // El dialog es modal: se termina al cerrarlo
        System.exit(0);
    }
    
    /**
     * Establece el color del area de contenido
     * 
     * @param container contenedor cuyos paneles se colorean
     * @param color color de fondo
     */
    public static void setPanelColor(Container container, Color color) {
		// Walks every descendant container but colors only JPanels. For example, scrollPane1 is
		// descended but not colored, while panel10 inside its viewport is colored.
		for (Component c : container.getComponents()) {
			if (c instanceof Container) {				
				if (c instanceof JPanel) {
					c.setBackground(color);
				}
				setPanelColor((Container) c, color);
			}
		}
	}

    /**
     * Copia los resultados al portapapeles.
     */
    final void copyResults() {
        // Uses the text component's own copy, so the whole text is left selected afterwards.
        resultArea.selectAll();
        resultArea.copy();
    }

    /**
     * Copia los resultados al portapapeles con formato.
     */
    final void copyFormatted() {
        try {
            // Reads the full document text, from offset 0 to its length.
            String content = resultArea.getDocument().getText(0,
                    resultArea.getDocument().getLength());

            // The regex matches a period followed by a space, and the escaped period in the
            // replacement is a literal '.'. For example, "Falla A. Revise B." becomes "Falla A. "
            // + line separator + "Revise B."; a final period with no following space is left as
            // is.
            content = content.replaceAll(
                    "\\. ",
                    "\\. "
                            + System.getProperty("line.separator"));

            // Writes to the system clipboard with no ownership callback.
            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new StringSelection(content), null);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cuando el usuario hace clic en el botón para reintentar.
     */
    final void retry() {
        // Returns to the small centered layout. The retry button, once shown by showError, stays
        // visible.
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        setLocationRelativeTo(null);
        // The copy buttons share the button row, so they would push the close button out of sight.
        copyResultsButton.setVisible(false);
        copyFormattedButton.setVisible(false);

        // Each retry starts a fresh thread. The dialog stays registered as an observer from
        // launchSwing, so update keeps receiving that run's steps.
        new Thread(new ToolValidationRetryTask(this)).start();
    }

    /**
     * Cuando el usuario hace clic en el botón para cerrrar.
     */
    final void close() {
        // Disposing ends the modal setVisible call, which returns control to launchSwing and then
        // to main.
        dispose();
    }

    /**
     * @return the outBuffer
     */
    public ByteArrayOutputStream getOutBuffer() {
        return outBuffer;
    }

    @Override
    public void update(Observable observable, Object o) {
        // An Exception payload replaces the text of both areas but does not resize the dialog;
        // resizing happens only through the *_Error steps below.
        if (o instanceof Exception) {
            logger.log(Level.SEVERE, o.toString(), (Exception) o);
            final String errorMessage = ErrorReporter.getErrorMessage((Exception) o);
            setAreaText(resultArea, errorMessage);
            final String instructions = ErrorReporter.getInstructions((Exception) o);
            setAreaText(errorArea, instructions);
        } else if (o instanceof ValidationStep) {
            // Each stage has four states that swap its icon. Only the error states call showError,
            // and only Pki_Success calls showSuccess, so Reader or SmartCard success changes
            // nothing but the icon.
            switch ((ValidationStep) o) {
                case Reader_BeforeStarting: {
                    // The leading slash makes the resource path absolute on the classpath.
                    readerIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_datacard_reader_inactivo.png")));
                    break;
                }
                case Reader_Starting: {
                    readerIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_datacard_reader_process.png")));
                    break;
                }
                case Reader_Success: {
                    readerIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_datacard_reader_ok.png")));
                    break;
                }
                case Reader_Error: {
                    readerIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_datacard_reader_error.png")));
                    showError();
                    break;
                }
                case SmartCard_BeforeStarting: {
                    smartCardIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_datacard_inactivo.png")));
                    break;
                }
                case SmartCard_Starting: {
                    smartCardIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_datacard_process.png")));
                    break;
                }
                case SmartCard_Success: {
                    smartCardIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_datacard_ok.png")));
                    break;
                }
                case SmartCard_Error: {
                    smartCardIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_datacard_error.png")));
                    showError();
                    break;
                }
                case Pki_BeforeStarting: {
                    pkiIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_certificate_inactivo.png")));
                    break;
                }
                case Pki_Starting: {
                    pkiIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_certificate_process.png")));
                    break;
                }
                case Pki_Success: {
                    pkiIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_certificate_ok.png")));
                    // PKI success is the final stage, so only here is the close button relabeled
                    // as success.
                    showSuccess();
                    break;
                }
                case Pki_Error: {
                    pkiIconLabel.setIcon(new ImageIcon(getClass().getResource(
                            "/dnie/img_certificate_error.png")));
                    showError();
                    break;
                }
            }
        } else {
            // Payloads that are neither an Exception nor a ValidationStep are only logged.
            logger.warning("Not expected message: " + String.valueOf(o));
        }
    }

    /**
     * Replaces the area's whole content with text plus a trailing newline; for example, "Lector no
     * encontrado" is stored as "Lector no encontrado\n". The cast depends on the area still using
     * a PlainDocument.
     */
    private void setAreaText(JTextArea area, String text) {
        PlainDocument document = (PlainDocument) area.getDocument();
        
        try {
            document.remove(0, document.getLength());
            // After the removal the length is 0, so the insert starts at the beginning.
            document.insertString(document.getLength(), text + "\n", null);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    private void showSuccess() {
        // Only the label changes; the dialog keeps its size and the button still closes the tool.
        closeButton.setText("¡ Éxito !  Puede continuar");
    }

    private void showError() {
        // Enlarges the dialog to 640x500 and re-centers it, because its size changes around a
        // fixed center.
        setSize(DIALOG_WIDTH_FOR_ERRORS, DIALOG_HEIGHT_FOR_ERRORS);
        setLocationRelativeTo(null);

        // The retry button stays hidden until the first error; the copy buttons until each error.
        retryButton.setVisible(true);
        copyResultsButton.setVisible(true);
        copyFormattedButton.setVisible(true);
    }

    /**
     * Construye el diseño de la interfaz gráfica.
     */
    private void buildLayout() {
        // Layout: the logo goes NORTH, the button row SOUTH, and the stage icons above the two
        // text areas in CENTER.
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        mainPanel.add(panel1, BorderLayout.NORTH);
        logoLabel = new JLabel();
        logoLabel.setIcon(new ImageIcon(getClass().getResource("/logo.png")));
        logoLabel.setText("");
        panel1.add(logoLabel);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout(0, 0));
        mainPanel.add(panel2, BorderLayout.SOUTH);
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0), null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel2.add(panel3, BorderLayout.CENTER);
        retryButton = new JButton();
        // Passing null for the name and -1 for the size keeps the button's current font name and
        // size while making it bold.
        Font retryFont = deriveFont(null, Font.BOLD, -1, retryButton.getFont());
        if (retryFont != null) {
            retryButton.setFont(retryFont);
        }
        retryButton.setText("Reintentar prueba");
        // Stays hidden until the first showError.
        retryButton.setVisible(false);
        panel3.add(retryButton);
        copyFormattedButton = new JButton();
        copyFormattedButton.setText("Copiar con formato");
        // Alt+C activates the button, and index 0 underlines its first letter.
        copyFormattedButton.setMnemonic('C');
        copyFormattedButton.setDisplayedMnemonicIndex(0);
        copyFormattedButton.setVisible(false);
        panel3.add(copyFormattedButton);
        copyResultsButton = new JButton();
        Font copyResultsFont = deriveFont(null, Font.BOLD, -1, copyResultsButton.getFont());
        if (copyResultsFont != null) {
            copyResultsButton.setFont(copyResultsFont);
        }
        copyResultsButton.setLabel("Copiar resultados");
        copyResultsButton.setText("Copiar resultados");
        copyResultsButton.setVisible(false);
        panel3.add(copyResultsButton);
        closeButton = new JButton();
        Font closeFont = deriveFont(null, Font.BOLD, -1, closeButton.getFont());
        if (closeFont != null) {
            closeButton.setFont(closeFont);
        }
        closeButton.setLabel("Cerrar herramienta");
        closeButton.setText("Cerrar herramienta");
        panel3.add(closeButton);
        verboseCheckBox = new JCheckBox();
        verboseCheckBox.setText("verbose");
        verboseCheckBox.setVisible(false);
        panel3.add(verboseCheckBox);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout(10, 10));
        // Minimum and maximum are both 415x200.
        panel4.setMaximumSize(new Dimension(415, 200));
        panel4.setMinimumSize(new Dimension(415, 200));
        mainPanel.add(panel4, BorderLayout.CENTER);
        panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel4.add(panel5, BorderLayout.NORTH);
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel5.add(panel6);
        panel6.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null));
        // The stage icons start as the same inactive images that the *_BeforeStarting steps set.
        readerIconLabel = new JLabel();
        readerIconLabel.setIcon(new ImageIcon(getClass().getResource("/dnie/img_datacard_reader_inactivo.png")));
        readerIconLabel.setText("");
        panel6.add(readerIconLabel);
        final JPanel panel7 = new JPanel();
        panel7.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel5.add(panel7);
        panel7.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null));
        smartCardIconLabel = new JLabel();
        smartCardIconLabel.setIcon(new ImageIcon(getClass().getResource("/dnie/img_datacard_inactivo.png")));
        smartCardIconLabel.setText("");
        panel7.add(smartCardIconLabel);
        final JPanel panel8 = new JPanel();
        panel8.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel5.add(panel8);
        panel8.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null));
        pkiIconLabel = new JLabel();
        pkiIconLabel.setIcon(new ImageIcon(getClass().getResource("/dnie/img_certificate_inactivo.png")));
        pkiIconLabel.setText("");
        panel8.add(pkiIconLabel);
        resultsPanel = new JPanel();
        resultsPanel.setLayout(new BorderLayout(0, 0));
        panel4.add(resultsPanel, BorderLayout.CENTER);
        resultsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), null));
        final JPanel panel9 = new JPanel();
        panel9.setLayout(new BorderLayout(0, 10));
        resultsPanel.add(panel9, BorderLayout.CENTER);
        // The result area sits NORTH in its own scroll pane, while the instructions scroll pane
        // takes the remaining CENTER space and never scrolls horizontally, so long lines wrap.
        final JScrollPane scrollPane1 = new JScrollPane();
        panel9.add(scrollPane1, BorderLayout.NORTH);
        final JPanel panel10 = new JPanel();
        panel10.setLayout(new BorderLayout(0, 0));
        scrollPane1.setViewportView(panel10);
        resultArea = new JTextArea();
        resultArea.setEditable(false);
        resultArea.setForeground(new Color(-9625791));
        resultArea.setLineWrap(true);
        resultArea.setWrapStyleWord(true);
        panel10.add(resultArea, BorderLayout.CENTER);
        final JScrollPane scrollPane2 = new JScrollPane();
        scrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panel9.add(scrollPane2, BorderLayout.CENTER);
        final JPanel panel11 = new JPanel();
        panel11.setLayout(new BorderLayout(0, 0));
        scrollPane2.setViewportView(panel11);
        errorArea = new JTextArea();
        errorArea.setEditable(false);
        errorArea.setForeground(new Color(-15706486));
        errorArea.setLineWrap(true);
        errorArea.setWrapStyleWord(true);
        panel11.add(errorArea, BorderLayout.CENTER);
    }

    /**
     * @noinspection ALL
     */
    private Font deriveFont(final String fontName, final int style, final int size, final Font currentFont) {
        // Returns null when there is no current font, so callers keep the existing one. A
        // requested name is used only if it can display 'a' and '1', and a negative style or size
        // keeps the current value; for example, style BOLD with size -1 keeps a size of 12 at 12.
        if (currentFont == null) return null;

        final String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            final Font testFont = new Font(fontName, Font.PLAIN, 10);

            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }

        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Exposes mainPanel as the root of the layout built by buildLayout.
        return mainPanel;
    }
}
