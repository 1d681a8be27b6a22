package unnamed;

public final class BitReader {
   public int index = 0;
   public int[] words;
   // number of bits still unread in the current word
   public int bitOffset = 0;

   /**
    * Returns the next 32 bits without consuming them. Unless bitOffset is 32, words[index + 1]
    * must exist.
    */
   public final int peekBits() {
      int bits;
      if ((bits = 32 - this.bitOffset) != 0) {
         // the remaining bits of the current word, filled up from the next word
         int low = this.words[this.index + 1] >>> this.bitOffset;
         return this.words[this.index] << bits | low;
      }
      return this.words[this.index];
   }

   /**
    * Advances at most one word, so numBits must not exceed bitOffset + 32. Example: bitOffset 5,
    * skip 8 gives the next word with bitOffset 29.
    */
   public final void skipBits(int numBits) {
      if (numBits >= this.bitOffset) {
         ++this.index;
         this.bitOffset = 32 - (numBits - this.bitOffset);
      } else {
         this.bitOffset -= numBits;
      }

   }
}
