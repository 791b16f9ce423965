/*
 * Shifts each character from 0x21 to 0x7E by 47 places within that 94-character range, wrapping
 * around. Other characters pass through, and so does any character whose shifted form would be one
 * of the nine listed.
 */
package jp.co.renralia.iabdecode;

public class IabHelperPlus { 
	public static String decode(String enc_str){
		char c[] = enc_str.toCharArray();
		char ret[] =new  char[c.length];
		 
		for(int i=0; i < c.length; i++){
			 
			if(( 0x20 < c[i]) && (c[i] < 0x7F) )
		    {
				/* 0x21~0x7E => 0x50 ~0x4F */
				ret[i] = (char)(((c[i] - 0x21 + 47) % 94) + 0x21);
				if(ret[i] == 0x22 || //0x22 "
						ret[i] == 0x25 || //0x25 %
						ret[i] == 0x26 || //0x26 &
						ret[i] == 0x27 || //0x27 '
						ret[i] == 0x3c || //0x3c <
						ret[i] == 0x3e || //0x3e >
						ret[i] == 0x40 || //0x40 @
						ret[i] == 0x5c || //0x5c backslash
						ret[i] == 0x5f )  // 0x5f _
				{
					ret[i] = (char)c[i];
				}
			}
			else
			{
				ret[i] = (char)c[i];
			}
		}
		
		return String.valueOf(ret);
	}
}
