/*
 * Prints a fixed greeting to standard output and holds two public string label fields.
 */
package pe.gob.cytabex.dnie;

/**
 * Hello world!
 *
 */
public class HelloWorld
{
	public String pathLabel = "AGENCY/DEPT/GROUP/TEAM/dev";    
	public String userLabel = "jdoe"; 
	
    public static void main( String[] args )
    {
        System.out.println( "Hello World!" );
    }
}
